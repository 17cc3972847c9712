// Stand-in for Minecraft's RenderPipeline: only a name; the stand-in paints every pipeline the same way.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
