package me.velronia.recyclerviewrenderers.interfaces;

/**
 * An item a RendererAdapter shows.
 */
public interface Renderable {

  /**
   * @return the id that picks the renderer of this item; it is also the item's view type
   */
  int getRenderableId();
}
