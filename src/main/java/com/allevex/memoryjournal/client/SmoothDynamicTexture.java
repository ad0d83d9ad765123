/*
 * A DynamicTexture that can upload its pixels itself with filtering options chosen here.
 */
package com.allevex.memoryjournal.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public class SmoothDynamicTexture extends DynamicTexture {

    public SmoothDynamicTexture(NativeImage pixels) {
        super(pixels);
    }

    /**
     * Uploads the whole image to level 0 with blur and clamp on, no mipmaps, and keeps the image
     * open.
     */
    public void upload() {
        NativeImage px = getPixels();
        if (px != null) {
            bind();
            px.upload(0, 0, 0, 0, 0, px.getWidth(), px.getHeight(), true, true, false, false);
        }
    }
}
