// Stand-in for the game's DynamicTexture (host stub): a texture made from a NativeImage, uploaded when made.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        uploadPixels();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploadPixels();
    }

    private void uploadPixels() {
        // Null pixels upload nothing here, without the warning the game logs.
        if (pixels != null) {
            bind();
            pixels.upload(0, 0, 0, 0, 0, pixels.getWidth(), pixels.getHeight(), false, false, false, false);
        }
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
