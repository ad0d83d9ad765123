// Stand-in for the game's AdvancementType (host stub): the frame kind of an advancement.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK("task"),
    GOAL("goal"),
    CHALLENGE("challenge");

    private final String name;

    AdvancementType(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
