// Stand-in for the game's ByteBufCodecs (host stub): stream codecs for plain values, and one that sends a Codec as JSON text.
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    // The value as JSON text (RegistryOps over JsonOps); a codec error throws on either side.
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> {
                    RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess());
                    buf.writeUtf(codec.encodeStart(ops, value).getOrThrow().toString());
                },
                buf -> {
                    RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess());
                    return codec.parse(ops, JsonParser.parseString(buf.readUtf())).getOrThrow();
                });
    }
}
