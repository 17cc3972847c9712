/*
 * Accessor mixin giving direct access to the list of ServerData that ServerList holds.
 */
package me.bellalio.serverlistplus.mixin;

import java.util.List;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Exposes the server list's entries.
@Mixin(ServerList.class)
public interface ServerListAccessor {
    @Accessor("serverList")
    List<ServerData> serverlistplus$serverList();
}
