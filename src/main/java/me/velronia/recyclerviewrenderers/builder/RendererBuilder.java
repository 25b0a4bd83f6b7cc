package me.velronia.recyclerviewrenderers.builder;

import me.velronia.recyclerviewrenderers.interfaces.Builder;
import me.velronia.recyclerviewrenderers.interfaces.RendererFactory;
import me.velronia.recyclerviewrenderers.renderer.Renderer;

/**
 * Builder that asks a RendererFactory for the renderer of the id it was last given.
 */
public class RendererBuilder implements Builder {

  private final RendererFactory factory;
  private int id;

  public RendererBuilder(RendererFactory factory) {
    this.factory = factory;
  }

  @Override
  public Renderer create() {
    return factory.getRenderer(id);
  }

  /**
   * @param position the renderable id (the view type) of the row to render
   */
  @Override
  public Builder instantiate(int position) {
    this.id = position;
    return this;
  }
}
