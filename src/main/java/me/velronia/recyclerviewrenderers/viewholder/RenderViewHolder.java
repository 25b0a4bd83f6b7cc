/*
 * Base view holder for one row; RendererAdapter calls onBindView with the item at the bound
 * position, cast to T unchecked.
 */
package me.velronia.recyclerviewrenderers.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.velronia.recyclerviewrenderers.interfaces.Renderable;

/**
 * View holder that binds one renderable.
 */
public abstract class RenderViewHolder<T extends Renderable> extends RecyclerView.ViewHolder {

  public RenderViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void onBindView(T renderable);
}
