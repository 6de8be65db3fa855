/*
 * Base for RecyclerView rows that fill themselves from the adapter's data through bind(position).
 */
package com.rensatia.alicashier.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableViewHolder extends RecyclerView.ViewHolder {
  public BindableViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void bind(int position);
}
