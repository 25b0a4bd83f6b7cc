package me.velronia.recyclerviewrenderers.interfaces;

import me.velronia.recyclerviewrenderers.renderer.Renderer;

/**
 * Makes the renderer for a renderable id.
 */
public interface RendererFactory {

  /**
   * @param id the renderable id
   * @return the renderer for that id, or null when it knows none
   */
  Renderer getRenderer(int id);
}
