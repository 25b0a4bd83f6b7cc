package me.velronia.recyclerviewrenderers.interfaces;

import me.velronia.recyclerviewrenderers.renderer.Renderer;

/**
 * Builder that instantiates and returns new Renderers.
 */
public interface Builder {

  /**
   * Creates a new renderer each time the builder is invoked
   *
   * @return the new renderer
   */
  Renderer create();

  /**
   * @param position Position in the list for the renderer
   * @return Builder for chaining
   */
  Builder instantiate(int position);
}
