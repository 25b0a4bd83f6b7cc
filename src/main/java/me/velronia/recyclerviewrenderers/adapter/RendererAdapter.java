package me.velronia.recyclerviewrenderers.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.velronia.recyclerviewrenderers.interfaces.Builder;
import me.velronia.recyclerviewrenderers.interfaces.Renderable;
import me.velronia.recyclerviewrenderers.viewholder.RenderViewHolder;

/**
 * RecyclerView adapter over a list of renderables: each item's renderable id is its view type,
 * and the builder's renderer for that id creates its view holder.
 */
public class RendererAdapter extends RecyclerView.Adapter<RenderViewHolder> {

  private final List<Renderable> renderables;
  private final Builder builder;

  public RendererAdapter(List<Renderable> renderables, Builder builder) {
    this.renderables = renderables;
    this.builder = builder;
  }

  @Override
  public int getItemViewType(int position) {
    return renderables.get(position).getRenderableId();
  }

  @Override
  public RenderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return builder.instantiate(viewType).create().onCreateViewHolder(parent, viewType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(RenderViewHolder holder, int position) {
    holder.onBindView(renderables.get(position));
  }

  @Override
  public int getItemCount() {
    return renderables.size();
  }
}
