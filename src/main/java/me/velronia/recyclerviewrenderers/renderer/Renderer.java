package me.velronia.recyclerviewrenderers.renderer;

import android.view.ViewGroup;

import me.velronia.recyclerviewrenderers.viewholder.RenderViewHolder;

/**
 * Creates the view holders of one kind of row.
 */
public abstract class Renderer {

  private final int layoutId;

  public Renderer(int layoutId) {
    this.layoutId = layoutId;
  }

  public int getLayoutId() {
    return layoutId;
  }

  public abstract RenderViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
