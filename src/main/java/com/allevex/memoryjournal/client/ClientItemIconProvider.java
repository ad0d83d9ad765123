/*
 * Supplies item icons to the journal image renderer on the client. For each stack it first reads
 * the item's model JSON through the client resource manager, merges the model's parent chain, and
 * rasterizes its cuboid elements in software with the gui display transform, a depth buffer and 2x
 * supersampling. If no model can be drawn, it falls back to a flat 2D sprite chosen from the
 * model's texture entries or from conventional texture paths. Missing or malformed resources give
 * null rather than an exception. Results, nulls included, stay in one shared cache until
 * invalidate is called, and install registers the singleton with the renderer.
 */
package com.allevex.memoryjournal.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allevex.memoryjournal.export.JournalImageRenderer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves item icons from the client's resource packs at render/export time (client only),
 * either as a rendered 3D model or as the item's 2D sprite.
 */
public final class ClientItemIconProvider implements JournalImageRenderer.IconProvider {

    // Ordered texture keys for a flat 2D sprite; whichever the model defines first wins.
    private static final String[] TEXTURE_KEYS = {
            "layer0", "all", "texture", "front", "side", "north", "cross", "plant",
            "up", "top", "end", "pane", "rail", "fire", "particle", "down", "bottom"
    };

    /**
     * Single shared instance; every icon request made through the renderer uses its cache.
     */
    private static final ClientItemIconProvider INSTANCE = new ClientItemIconProvider();
    /**
     * Set on the first install call so later calls return early and do not register again.
     */
    private static boolean installed;

    /**
     * Keyed by the item id string for sprites and by the id plus "|3d" for model renders. A null
     * value is stored too, so an item with no usable image is not probed again until invalidate.
     */
    private final Map<String, BufferedImage> cache = new HashMap<>();

    private ClientItemIconProvider() {}

    /** Idempotent; installs the provider only once. */
    public static void install() {
        // Checked and set before registering; a second call is a no-op.
        if (installed) return;
        installed = true;
        JournalImageRenderer.setIconProvider(INSTANCE);
    }

    /** Drop the sprite cache so renders refetch. */
    public static void invalidate() {
        // Clears both the 3D and the sprite entries, because they share one map.
        INSTANCE.cache.clear();
    }

    @Override
    public BufferedImage icon(ItemStack stack) {
        // Null or empty stacks return null and leave the cache untouched.
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());

        // Rendered 3D model first.
        String key3d = key.toString() + "|3d";
        // containsKey is used instead of a null check on get, so a cached null (no drawable model)
        // is reused rather than re-rendered each call.
        BufferedImage solid;
        if (cache.containsKey(key3d)) {
            solid = cache.get(key3d);
        } else {
            solid = renderModel(stack);
            cache.put(key3d, solid);
        }
        // A null render falls through to the sprite path below.
        if (solid != null) return solid;

        // Fall back to the 2D sprite when no usable model could be rendered.
        String keyStr = key.toString();
        // Same containsKey pattern, so a cached null sprite is returned without another lookup.
        if (cache.containsKey(keyStr)) return cache.get(keyStr);
        BufferedImage img = resolve(key);
        cache.put(keyStr, img);
        return img;
    }

    /**
     * Tries candidates in order and stops at the first hit. For id mod:foo: the model named by
     * items/foo.json, then model item/foo, then model block/foo, then the raw textures item/foo,
     * block/foo, block/foo_side and block/foo_top.
     */
    private BufferedImage resolve(ResourceLocation itemId) {
        ResourceLocation gui = null;

        // items/<id>.json can redirect to a model.
        ResourceLocation itemDef = ResourceLocation.fromNamespaceAndPath(
                itemId.getNamespace(), "items/" + itemId.getPath() + ".json");
        // The item definition path already carries ".json", unlike model ids, which loadModel
        // expands.
        JsonObject def = readJson(itemDef);
        if (def != null) {
            String modelRef = findModelRef(def, 0);
            if (modelRef != null) gui = resolveModelTexture(toModelId(modelRef), 0);
        }

        // Reached when there is no item definition, when it names no model, or when that model
        // yields no existing texture.
        if (gui == null) gui = resolveModelTexture(ResourceLocation.fromNamespaceAndPath(
                itemId.getNamespace(), "item/" + itemId.getPath()), 0);

        if (gui == null) gui = resolveModelTexture(ResourceLocation.fromNamespaceAndPath(
                itemId.getNamespace(), "block/" + itemId.getPath()), 0);

        // These are texture ids, not model ids; each is probed as textures/<path>.png.
        if (gui == null) gui = firstExisting(
                ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "item/" + itemId.getPath()),
                ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "block/" + itemId.getPath()),
                ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "block/" + itemId.getPath() + "_side"),
                ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "block/" + itemId.getPath() + "_top"));

        return gui == null ? null : readTexture(gui);
    }

    /** Walks a json object for the first "model" string reference. */
    private String findModelRef(JsonObject json, int depth) {
        // Caps recursion at depth 8, so deeply nested definitions stop the search and return null.
        if (depth > 8) return null;
        // A direct "model" string wins. When "model" is an object instead, the loop below descends
        // into it like any other nested object, in entry order, and returns the first string
        // found.
        JsonElement m = json.get("model");
        if (m != null && m.isJsonPrimitive() && m.getAsJsonPrimitive().isString())
            return m.getAsString();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                String r = findModelRef(v.getAsJsonObject(), depth + 1);
                if (r != null) return r;
            } else if (v.isJsonArray()) {
                for (JsonElement el : v.getAsJsonArray()) {
                    if (el.isJsonObject()) {
                        String r = findModelRef(el.getAsJsonObject(), depth + 1);
                        if (r != null) return r;
                    }
                }
            }
        }
        return null;
    }

    /** Picks the best existing 2D texture from a model's `textures`, falling back to its parents. */
    private ResourceLocation resolveModelTexture(ResourceLocation modelId, int depth) {
        // Depth cap 8 bounds the parent chain, so a cyclic or very long chain ends in null.
        if (modelId == null || depth > 8) return null;
        JsonObject model = loadModel(modelId);
        if (model == null) return null;

        JsonObject textures = model.getAsJsonObject("textures");
        if (textures != null) {
            // Keys are tried in TEXTURE_KEYS priority. A reference whose PNG is absent is skipped
            // and the next key is tried.
            for (String key : TEXTURE_KEYS) {
                String ref = readTextureRef(textures, key, 0);
                if (ref != null) {
                    ResourceLocation id = toTextureId(ref);
                    if (exists(id)) return id;
                }
            }
            // Any remaining texture entry.
            for (Map.Entry<String, JsonElement> e : textures.entrySet()) {
                String ref = readTextureRef(textures, e.getKey(), 0);
                if (ref != null) {
                    ResourceLocation id = toTextureId(ref);
                    if (exists(id)) return id;
                }
            }
        }

        // The parent is consulted only when this model has no existing texture, so textures named
        // by a child take precedence over its parents.
        JsonElement parent = model.get("parent");
        if (parent != null && parent.isJsonPrimitive())
            return resolveModelTexture(toModelId(parent.getAsString()), depth + 1);
        return null;
    }

    /** Resolves a "#ref" chain inside a textures map to the final texture string. */
    private String readTextureRef(JsonObject textures, String key, int depth) {
        // Depth cap 6 ends reference cycles such as "#a" -> "#b" -> "#a" with null.
        if (depth > 6) return null;
        JsonElement v = textures.get(key);
        if (v == null || !v.isJsonPrimitive()) return null;
        String s = v.getAsString();
        // For example, with {"layer0":"#base","base":"mod:item/x"}, reading layer0 follows "#base"
        // and returns "mod:item/x".
        return s.startsWith("#") ? readTextureRef(textures, s.substring(1), depth + 1) : s;
    }

    private ResourceLocation firstExisting(ResourceLocation... candidates) {
        for (ResourceLocation c : candidates) if (exists(c)) return c;
        return null;
    }

    /**
     * A texture counts as existing only if its PNG under textures/ is found by the resource
     * manager.
     */
    private boolean exists(ResourceLocation texture) {
        return texture != null && resource(texturePath(texture)).isPresent();
    }

    /** "entity" / "minecraft:entity" / "mod:item/foo" -> model location. */
    private static ResourceLocation toModelId(String raw)   { return raw.contains(":") ? ResourceLocation.parse(raw) : ResourceLocation.withDefaultNamespace(raw); }

    /**
     * A string without a colon gets the default namespace, so "block/stone" becomes
     * minecraft:block/stone.
     */
    private static ResourceLocation toTextureId(String raw) { return raw.contains(":") ? ResourceLocation.parse(raw) : ResourceLocation.withDefaultNamespace(raw); }

    /**
     * For example, mod:item/foo maps to mod:textures/item/foo.png.
     */
    private static ResourceLocation texturePath(ResourceLocation id) {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png");
    }

    /**
     * An absent client or resource manager gives empty, so callers treat it exactly like a missing
     * file.
     */
    private static Optional<Resource> resource(ResourceLocation path) {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.getResourceManager() == null
                ? Optional.empty() : mc.getResourceManager().getResource(path);
    }

    /**
     * Any read or parse error, or a top-level value that is not an object, yields null.
     */
    private JsonObject readJson(ResourceLocation path) {
        Optional<Resource> r = resource(path);
        if (r.isEmpty()) return null;
        try (InputStream in = r.get().open()) {
            JsonElement el = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, mod:item/foo is read from mod:models/item/foo.json.
     */
    private JsonObject loadModel(ResourceLocation id) {
        if (id == null) return null;
        return readJson(ResourceLocation.fromNamespaceAndPath(
                id.getNamespace(), "models/" + id.getPath() + ".json"));
    }

    /** Loads a 2D sprite as an image, cropping an animation strip to its first frame. */
    private BufferedImage readTexture(ResourceLocation texture) {
        // Goes through the same texturePath mapping that exists uses, so a texture that passed
        // exists is read from the same file.
        Optional<Resource> r = resource(texturePath(texture));
        if (r.isEmpty()) return null;
        try (InputStream in = r.get().open()) {
            BufferedImage img = ImageIO.read(in);
            if (img == null) return null;
            int w = img.getWidth(), h = img.getHeight();
            // A vertical strip whose height is an exact multiple of its width is cut to the top
            // square. 16x64 becomes 16x16; 16x24 is kept whole because 24 % 16 != 0.
            if (h > w && w > 0 && h % w == 0)
                img = img.getSubimage(0, 0, w, w);
            return img;
        } catch (Exception e) {
            return null;
        }
    }

    // ===== Full 3D model rendering (nearest-neighbor texturing) =====

    private static final int ICON_SIZE = 128;   // final icon size after downsampling
    /**
     * The canvas is ICON_SIZE * SUPER_SAMPLE = 256 pixels square; downSample averages it back to
     * 128.
     */
    private static final int SUPER_SAMPLE = 2;  // render big, then downsample 2x2 -> ICON_SIZE

    /**
     * Face index order shared by FACE_SHADE, FACE_VERTICES and the defaultUv switch.
     */
    private static final String[] FACE_NAMES = {"down", "up", "north", "south", "west", "east"};
    /**
     * Brightness out of 255 per face, in FACE_NAMES order. drawTriangle multiplies each channel by
     * shade/255, so down faces come out at about half brightness.
     */
    private static final int[] FACE_SHADE = {128, 255, 204, 204, 153, 153};
    /**
     * In each triple, index 0 picks from[0] and anything else picks to[0]; 1 picks from[1]; 2
     * picks from[2]. The other values (3, 4, 5) therefore select the "to" coordinate.
     */
    private static final int[][][] FACE_VERTICES = { // per face: 4 corners as [x,y,z] index into {min,max}
            /* down  */ {{0,1,5},{0,1,2},{3,1,2},{3,1,5}},
            /* up    */ {{0,4,2},{0,4,5},{3,4,5},{3,4,2}},
            /* north */ {{3,4,2},{3,1,2},{0,1,2},{0,4,2}},
            /* south */ {{0,4,5},{0,1,5},{3,1,5},{3,4,5}},
            /* west  */ {{0,4,2},{0,1,2},{0,1,5},{0,4,5}},
            /* east  */ {{3,4,5},{3,1,5},{3,1,2},{3,4,2}}
    };

    /**
     * ARGB texels in row-major order, w * h long, as filled by getRGB.
     */
    private static final class Tex { final int[] px; final int w, h;
        Tex(int[] px, int w, int h) { this.px = px; this.w = w; this.h = h; } }

    /**
     * Merged view of a model and its parents. textures holds the nearest definition of each key,
     * while elements and gui come whole from the first model in the chain that defines them.
     */
    private static final class FlatModel {
        final Map<String, String> textures = new HashMap<>();
        JsonArray elements;
        JsonObject gui;
    }

    /**
     * Same lookup as the first two steps of resolve, without the block-model fallback.
     */
    private JsonObject modelRoot(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        JsonObject def = readJson(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json"));
        if (def != null) {
            String ref = findModelRef(def, 0);
            if (ref != null) {
                JsonObject m = loadModel(toModelId(ref));
                if (m != null) return m;
            }
        }
        return loadModel(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
    }

    private FlatModel flatten(JsonObject root) {
        FlatModel out = new FlatModel();
        JsonObject cur = root;
        // The condition d++ < 16 allows at most 16 models (root plus 15 ancestors), which also
        // stops a parent cycle.
        for (int d = 0; cur != null && d++ < 16; ) {
            JsonElement te = cur.get("textures");
            // Keys already present are not overwritten, so a child's texture variables override
            // its parents'.
            if (te != null && te.isJsonObject())
                for (Map.Entry<String, JsonElement> e : te.getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive() && !out.textures.containsKey(e.getKey()))
                        out.textures.put(e.getKey(), e.getValue().getAsString());
            JsonElement elements = cur.get("elements");
            // Elements are not merged; the nearest model that defines any elements supplies all of
            // them.
            if (out.elements == null && elements != null && elements.isJsonArray())
                out.elements = elements.getAsJsonArray();
            JsonElement display = cur.get("display");
            // Only display.gui is used; other display contexts are ignored.
            if (out.gui == null && display != null && display.isJsonObject()) {
                JsonElement g = display.getAsJsonObject().get("gui");
                if (g != null && g.isJsonObject()) out.gui = g.getAsJsonObject();
            }
            JsonElement parent = cur.get("parent");
            cur = parent != null && parent.isJsonPrimitive() ? loadModel(toModelId(parent.getAsString())) : null;
        }
        return out;
    }

    /**
     * Any throwable, including JSON values of the wrong type, becomes null so that icon falls back
     * to the sprite.
     */
    private BufferedImage renderModel(ItemStack stack) {
        try {
            JsonObject root = modelRoot(stack);
            if (root == null) return null;
            FlatModel m = flatten(root);
            // Models without elements (such as flat generated items) are left to the sprite path.
            if (m.elements == null || m.elements.isEmpty()) return null;
            return rasterize(m, stack);
        } catch (Throwable t) {
            return null;
        }
    }

    private BufferedImage rasterize(FlatModel model, ItemStack stack) {
        // Renders at 256x256 for the 2x2 averaging in downSample.
        int size = ICON_SIZE * SUPER_SAMPLE;
        int[] color = new int[size * size];   // ARGB
        float[] depthBuf = new float[size * size];
        // Starting at negative infinity means the first fragment at each pixel always passes the
        // depth test.
        Arrays.fill(depthBuf, Float.NEGATIVE_INFINITY); // bigger z = nearer the camera

        double[] rot, trans, scale;
        // Without a gui transform a fixed isometric view is used: 30 degrees about x, 225 about y,
        // scale 0.625.
        if (model.gui == null) {
            rot = new double[]{30, 225, 0}; trans = new double[]{0, 0, 0}; scale = new double[]{0.625, 0.625, 0.625};
        } else {
            rot = readVec3(model.gui, "rotation", 0, 0, 0);
            trans = readVec3(model.gui, "translation", 0, 0, 0);
            scale = readVec3(model.gui, "scale", 1, 1, 1);
        }
        // Translation is given in 1/16 block units; 8 becomes 0.5 of the block width. Both values
        // are clamped, to [-5, 5] and [-4, 4].
        for (int i = 0; i < 3; i++) { trans[i] = clampD(trans[i] * 0.0625, -5, 5); scale[i] = clampD(scale[i], -4, 4); }

        // Per-render cache keyed by the resolved texture string; it also remembers nulls, so a
        // missing texture is read once per render.
        Map<String, Tex> texCache = new HashMap<>();
        boolean any = false;

        for (JsonElement el : model.elements) {
            if (!el.isJsonObject()) continue;
            JsonObject e = el.getAsJsonObject();
            // Missing bounds default to the full 0..16 cube.
            double[] from = readArray(e.get("from"), 0, 0, 0);
            double[] to = readArray(e.get("to"), 16, 16, 16);
            // shade false draws the faces at full brightness instead of the FACE_SHADE values.
            boolean shade = !e.has("shade") || e.get("shade").getAsBoolean();
            JsonObject erot = e.has("rotation") && e.get("rotation").isJsonObject() ? e.getAsJsonObject("rotation") : null;
            JsonElement fes = e.get("faces");
            // Elements without a faces object add nothing.
            if (fes == null || !fes.isJsonObject()) continue;
            JsonObject faces = fes.getAsJsonObject();

            for (int fi = 0; fi < FACE_NAMES.length; fi++) {
                JsonElement fe = faces.get(FACE_NAMES[fi]);
                if (fe == null || !fe.isJsonObject()) continue;
                JsonObject face = fe.getAsJsonObject();
                JsonElement tr = face.get("texture");
                if (tr == null || !tr.isJsonPrimitive()) continue;
                Tex tex = lookupTexture(model, texCache, tr.getAsString());
                if (tex == null) continue;

                // Without an explicit uv, the region is derived from the element bounds, as in
                // defaultUv.
                double[] uv = face.has("uv") ? readArray(face.get("uv"), 0, 0, 16, 16) : defaultUv(fi, from, to);
                // Whole quarter turns, wrapped to 0..3. 270 gives 3, 360 gives 0, and -90 gives -1
                // & 3 = 3.
                int rotSteps = ((face.has("rotation") ? face.get("rotation").getAsInt() : 0) / 90) & 3;
                int tintIndex = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
                int shadeAlpha = shade ? FACE_SHADE[fi] : 255;
                // Returns white unless a tint index is set and the stack is a block item with a
                // block colour.
                int tint = tintColor(stack, tintIndex);

                double[][] v = new double[4][];
                for (int vi = 0; vi < 4; vi++) {
                    int[] sel = FACE_VERTICES[fi][vi];
                    // The from/to picks must agree with the index convention noted on
                    // FACE_VERTICES.
                    double px = sel[0] == 0 ? from[0] : to[0];
                    double py = sel[1] == 1 ? from[1] : to[1];
                    double pz = sel[2] == 2 ? from[2] : to[2];
                    double[] m = applyElementRotation(erot, px, py, pz);
                    double[] s = project(m, rot, trans, scale, size);
                    // Shifts which uv corner each vertex takes. Corner 0 is (u1,v1), 1 is (u1,v2),
                    // 2 is (u2,v2) and 3 is (u2,v1), so one step of rotation moves every corner
                    // along by one.
                    int ci = (vi + rotSteps) & 3;
                    double ud = (ci == 0 || ci == 1) ? uv[0] : uv[2];
                    double vd = (ci == 0 || ci == 3) ? uv[1] : uv[3];
                    // The uv values lie on a 0..16 scale and are converted to texels. u = 8 on a
                    // 32-wide texture gives 16.
                    v[vi] = new double[]{s[0], s[1], s[2], ud / 16.0 * tex.w, vd / 16.0 * tex.h};
                }
                // The quad is split along the v0-v2 diagonal into two triangles.
                drawTriangle(color, depthBuf, size, v[0], v[1], v[2], tex, shadeAlpha, tint);
                drawTriangle(color, depthBuf, size, v[0], v[2], v[3], tex, shadeAlpha, tint);
                any = true;
            }
        }
        // If no face was drawn, null sends icon to the sprite fallback.
        if (!any) return null;
        return downSample(color, size);
    }

    /**
     * Follows "#" references through the merged texture map for up to 8 hops. A chain that is
     * unresolved or still starts with "#" gives null.
     */
    private Tex lookupTexture(FlatModel m, Map<String, Tex> cache, String ref) {
        String cur = ref;
        for (int i = 0; i < 8 && cur != null && cur.startsWith("#"); i++)
            cur = m.textures.get(cur.substring(1));
        if (cur == null || cur.startsWith("#")) return null;
        if (cache.containsKey(cur)) return cache.get(cur);
        BufferedImage img = readTexture(toTextureId(cur));
        Tex t = null;
        if (img != null && img.getWidth() > 0 && img.getHeight() > 0) {
            int w = img.getWidth(), h = img.getHeight();
            int[] px = new int[w * h];
            img.getRGB(0, 0, w, h, px, 0, w);
            t = new Tex(px, w, h);
        }
        // The result is cached even when null, so a failing texture is not read again in this
        // render.
        cache.put(cur, t);
        return t;
    }

    /**
     * Derives a face's uv from the element bounds, flipping v with 16 - y. A full cube gives
     * 0,0,16,16 on every face.
     */
    private static double[] defaultUv(int fi, double[] f, double[] t) {
        switch (fi) {
            case 0:  return new double[]{f[0], 16 - t[2], t[0], 16 - f[2]};
            case 1:  return new double[]{f[0], f[2], t[0], t[2]};
            case 2:  return new double[]{16 - t[0], 16 - t[1], 16 - f[0], 16 - f[1]};
            case 3:  return new double[]{f[0], 16 - t[1], t[0], 16 - f[1]};
            case 4:  return new double[]{f[2], 16 - t[1], t[2], 16 - f[1]};
            default: return new double[]{16 - t[2], 16 - t[1], 16 - f[2], 16 - f[1]}; // east
        }
    }

    /**
     * Rotates a point about the element origin (default 8,8,8) around one axis; an axis that is
     * neither "x" nor "z" is treated as "y".
     */
    private static double[] applyElementRotation(JsonObject r, double x, double y, double z) {
        if (r == null) return new double[]{x, y, z};
        double[] o = readArray(r.get("origin"), 8, 8, 8);
        String axis = r.has("axis") ? r.get("axis").getAsString() : "y";
        double a = r.has("angle") ? r.get("angle").getAsDouble() : 0;
        boolean rescale = r.has("rescale") && r.get("rescale").getAsBoolean();
        // A zero or missing angle returns the point unchanged.
        if (a == 0) return new double[]{x, y, z};
        double rad = Math.toRadians(a), c = Math.cos(rad), s = Math.sin(rad);
        x -= o[0]; y -= o[1]; z -= o[2];
        // rescale stretches the off-axis coordinates by 1/|cos|. At 45 degrees this is about
        // 1.414. Near 90 degrees the factor stays 1, which avoids dividing by a near-zero cosine.
        double f = rescale && Math.abs(c) > 1e-4 ? 1.0 / Math.abs(c) : 1.0;
        double nx, ny, nz;
        switch (axis) {
            case "x": nx = x; ny = (y * c - z * s) * f; nz = (y * s + z * c) * f; break;
            case "z": nx = (x * c - y * s) * f; ny = (x * s + y * c) * f; nz = z; break;
            default:  nx = (x * c + z * s) * f; ny = y; nz = (-x * s + z * c) * f; break;
        }
        return new double[]{nx + o[0], ny + o[1], nz + o[2]};
    }

    // Applies the gui display transform (scale, rotation, translation) and projects orthographically.
    private static double[] project(double[] model, double[] rot, double[] trans, double[] scale, int size) {
        // Model units 0..16 map to a block centred on the origin, -0.5..0.5. After the transform,
        // x = 0.5 lands at size/2 + 0.5*256 = 256; y is flipped because screen rows grow downward.
        double x = model[0] / 16 - 0.5, y = model[1] / 16 - 0.5, z = model[2] / 16 - 0.5;
        // scale
        x *= scale[0]; y *= scale[1]; z *= scale[2];
        // rotation about Z, then Y, then X
        double rz = Math.toRadians(rot[2]);
        if (rz != 0) { double c = Math.cos(rz), s = Math.sin(rz), nx = x * c - y * s, ny = x * s + y * c; x = nx; y = ny; }
        double ry = Math.toRadians(rot[1]);
        if (ry != 0) { double c = Math.cos(ry), s = Math.sin(ry), nx = x * c + z * s, nz = -x * s + z * c; x = nx; z = nz; }
        double rx = Math.toRadians(rot[0]);
        if (rx != 0) { double c = Math.cos(rx), s = Math.sin(rx), ny = y * c - z * s, nz = y * s + z * c; y = ny; z = nz; }
        // translation
        x += trans[0]; y += trans[1]; z += trans[2];
        // ortho projection: x right, y up
        return new double[]{size / 2.0 + x * size, size / 2.0 - y * size, z};
    }

    private static void drawTriangle(int[] color, float[] depth, int size,
                                     double[] v0, double[] v1, double[] v2, Tex tex, int shade, int tint) {
        // Twice the signed area of the triangle in screen space. A degenerate triangle (near-zero
        // area) draws nothing.
        double denom = (v1[1] - v2[1]) * (v0[0] - v2[0]) + (v2[0] - v1[0]) * (v0[1] - v2[1]);
        if (Math.abs(denom) < 1e-9) return;
        int minX = (int) Math.floor(Math.min(v0[0], Math.min(v1[0], v2[0])));
        int maxX = (int) Math.ceil(Math.max(v0[0], Math.max(v1[0], v2[0])));
        int minY = (int) Math.floor(Math.min(v0[1], Math.min(v1[1], v2[1])));
        int maxY = (int) Math.ceil(Math.max(v0[1], Math.max(v1[1], v2[1])));
        // The bounding box is clipped to the canvas, so off-screen parts are skipped without
        // indexing outside the arrays.
        minX = Math.max(minX, 0); minY = Math.max(minY, 0);
        maxX = Math.min(maxX, size - 1); maxY = Math.min(maxY, size - 1);

        // White (0xFFFFFF) leaves colours unchanged.
        int tr = (tint >> 16) & 0xFF, tg = (tint >> 8) & 0xFF, tb = tint & 0xFF;

        for (int py = minY; py <= maxY; py++) {
            // Coverage is sampled at pixel centres.
            double cy = py + 0.5;
            for (int px = minX; px <= maxX; px++) {
                double cx = px + 0.5;
                double w0 = ((v1[1] - v2[1]) * (cx - v2[0]) + (v2[0] - v1[0]) * (cy - v2[1])) / denom;
                // Dividing by the signed denom makes inside points have all weights in 0..1 for
                // either winding, so there is no back-face culling; the depth test decides
                // visibility.
                if (w0 < 0 || w0 > 1) continue;
                double w1 = ((v2[1] - v0[1]) * (cx - v2[0]) + (v0[0] - v2[0]) * (cy - v2[1])) / denom;
                if (w1 < 0 || w1 > 1) continue;
                double w2 = 1 - w0 - w1;
                if (w2 < 0 || w2 > 1) continue;

                float z = (float) (w0 * v0[2] + w1 * v1[2] + w2 * v2[2]);
                int idx = py * size + px;
                // The strict comparison keeps the first fragment drawn when depths are equal.
                if (z <= depth[idx]) continue;

                double u = w0 * v0[3] + w1 * v1[3] + w2 * v2[3];
                double vv = w0 * v0[4] + w1 * v1[4] + w2 * v2[4];
                // Texel coordinates are floored for nearest-neighbour sampling and clamped to the
                // texture edges.
                int tx = clamp((int) Math.floor(u), 0, tex.w - 1);
                int ty = clamp((int) Math.floor(vv), 0, tex.h - 1);
                int ti = ty * tex.w + tx;
                int c = tex.px[ti];
                int a = c >>> 24;
                // A skipped texel writes no depth either, so faces behind a cut-out hole remain
                // visible.
                if (a < 8) continue; // nearest-neighbor alpha cutout

                // Shade and tint are applied with integer arithmetic. A red of 200 with shade 204
                // and white tint gives 200*204/255 = 160, then 160*255/255 = 160.
                int r = ((c >> 16) & 0xFF) * shade / 255 * tr / 255;
                int g = ((c >> 8) & 0xFF) * shade / 255 * tg / 255;
                int b = (c & 0xFF) * shade / 255 * tb / 255;
                // Depth is updated only for a pixel that is actually written.
                depth[idx] = z;
                color[idx] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    /**
     * Averages each SUPER_SAMPLE x SUPER_SAMPLE block. Alpha is the mean over all n samples, and
     * colour is weighted by alpha so that empty samples add no black. For example, two opaque
     * white samples and two empty ones give alpha 510/4 = 127 and colour 255. srcWidth is the
     * source row width.
     */
    private static BufferedImage downSample(int[] src, int srcWidth) {
        int size = ICON_SIZE;
        int[] dst = new int[size * size];
        int n = SUPER_SAMPLE * SUPER_SAMPLE;
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int ra = 0, r = 0, g = 0, b = 0;
                for (int dy = 0; dy < SUPER_SAMPLE; dy++) {
                    // Start of this output pixel's source block in the row-major supersampled
                    // buffer.
                    int row = (y * SUPER_SAMPLE + dy) * srcWidth + x * SUPER_SAMPLE;
                    for (int dx = 0; dx < SUPER_SAMPLE; dx++) {
                        int c = src[row + dx], a = c >>> 24;
                        ra += a; r += ((c >> 16) & 0xFF) * a; g += ((c >> 8) & 0xFF) * a; b += (c & 0xFF) * a;
                    }
                }
                // A block with no coverage becomes fully transparent and avoids dividing by zero.
                if (ra == 0) dst[y * size + x] = 0;
                else dst[y * size + x] = (ra / n << 24) | (r / ra << 16) | (g / ra << 8) | (b / ra);
            }
        // The icon is always ICON_SIZE square, TYPE_INT_ARGB.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, size, size, dst, 0, size);
        return img;
    }

    /** Runtime tint from stateless default-state BlockColors (block items); flat items return white. */
    private static int tintColor(ItemStack stack, int tintIndex) {
        // A negative tint index means the face is untinted.
        if (tintIndex < 0) return 0xFFFFFF;
        try {
            if (!(stack.getItem() instanceof BlockItem blockItem)) return 0xFFFFFF;
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getBlockColors() == null) return 0xFFFFFF;
            // The default block state is used with no level or position. Any throwable from this
            // lookup ends in the catch below and yields white.
            int c = mc.getBlockColors().getColor(blockItem.getBlock().defaultBlockState(), null, null, tintIndex);
            // -1 is treated as "no colour"; the alpha byte of a real colour is dropped.
            return c == -1 ? 0xFFFFFF : c & 0xFFFFFF;
        } catch (Throwable t) {
            return 0xFFFFFF;
        }
    }

    private static double[] readVec3(JsonObject o, String key, double dx, double dy, double dz) {
        // A missing key or a null object gives the defaults.
        return o == null || !o.has(key) ? new double[]{dx, dy, dz} : readArray(o.get(key), dx, dy, dz);
    }

    /**
     * Missing or non-numeric entries keep their defaults, and extra entries are ignored. [1,"x"]
     * with defaults 0,0,0 gives [1,0,0].
     */
    private static double[] readArray(JsonElement el, double... defaults) {
        double[] out = defaults.clone();
        if (el != null && el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < out.length && i < a.size(); i++)
                try { out[i] = a.get(i).getAsDouble(); } catch (Exception ignored) {}
        }
        return out;
    }

    private static double clampD(double v, double lo, double hi) { return v < lo ? lo : (v > hi ? hi : v); }
    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
}
