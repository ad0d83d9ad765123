// Stand-in for the game's AbstractTexture (host stub): a texture whose uploaded pixels GuiGraphics draws.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    // The texture that NativeImage.upload writes into, as the bound GL texture would be.
    private static AbstractTexture bound;

    private BufferedImage uploaded;
    private boolean blur;

    public void bind() {
        bound = this;
    }

    // Stand-in plumbing for NativeImage.upload: writes ARGB pixels into the bound texture.
    public static void uploadToBound(int[] argb, int x, int y, int width, int height, boolean blur) {
        if (bound == null) {
            throw new IllegalStateException("No texture bound");
        }
        bound.write(argb, x, y, width, height, blur);
    }

    private void write(int[] argb, int x, int y, int width, int height, boolean blur) {
        int w = Math.max(x + width, uploaded == null ? 0 : uploaded.getWidth());
        int h = Math.max(y + height, uploaded == null ? 0 : uploaded.getHeight());
        if (uploaded == null || w != uploaded.getWidth() || h != uploaded.getHeight()) {
            BufferedImage grown = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
            if (uploaded != null) {
                grown.getGraphics().drawImage(uploaded, 0, 0, null);
            }
            uploaded = grown;
        }
        if (width > 0 && height > 0) {
            uploaded.setRGB(x, y, width, height, argb, 0, width);
        }
        this.blur = blur;
    }

    // Stand-in plumbing for GuiGraphics.blit: the uploaded pixels (null before any upload) and their filter.
    public BufferedImage uploadedImage() {
        return uploaded;
    }

    public boolean isBlur() {
        return blur;
    }

    @Override
    public void close() {
        uploaded = null;
        if (bound == this) {
            bound = null;
        }
    }
}
