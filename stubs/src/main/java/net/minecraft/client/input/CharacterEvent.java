// Stand-in for Minecraft's CharacterEvent: one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Printable characters only (no control characters). */
    public boolean isAllowedChatCharacter() {
        // This stub lets the section sign (§) through. Minecraft refuses it.
        return codepoint >= 32 && codepoint != 127;
    }
}
