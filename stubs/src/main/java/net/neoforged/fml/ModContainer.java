// Stand-in for NeoForge FML's ModContainer: a loaded mod, given to its @Mod class's constructor.
package net.neoforged.fml;

public class ModContainer {
}
