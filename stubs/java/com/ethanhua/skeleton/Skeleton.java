// Stand-in for the skeleton library com.ethanhua:skeleton, which no registry here serves:
// only the members the app calls. A view skeleton puts a placeholder layout in the view's place
// until hide(); a list skeleton shows rows of the placeholder layout until hide() puts the real
// adapter back. There is no shimmer animation.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    public static ViewBuilder bind(View view) {
        return new ViewBuilder(view);
    }

    public static RecyclerViewBuilder bind(RecyclerView recyclerView) {
        return new RecyclerViewBuilder(recyclerView);
    }

    public static class ViewBuilder {
        private final View view;
        private int layout;

        ViewBuilder(View view) {
            this.view = view;
        }

        public ViewBuilder load(int layout) {
            this.layout = layout;
            return this;
        }

        public SkeletonScreen show() {
            SkeletonScreen screen = new SkeletonScreen() {
                private View placeholder;

                @Override
                public void show() {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent == null || placeholder != null) return;
                    placeholder = LayoutInflater.from(view.getContext()).inflate(layout, parent, false);
                    int index = parent.indexOfChild(view);
                    parent.removeView(view);
                    parent.addView(placeholder, index, view.getLayoutParams());
                }

                @Override
                public void hide() {
                    if (placeholder == null) return;
                    ViewGroup parent = (ViewGroup) placeholder.getParent();
                    int index = parent.indexOfChild(placeholder);
                    parent.removeView(placeholder);
                    parent.addView(view, index);
                    placeholder = null;
                }
            };
            screen.show();
            return screen;
        }
    }

    public static class RecyclerViewBuilder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter adapter;
        private int layout;
        private int color;

        RecyclerViewBuilder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public RecyclerViewBuilder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public RecyclerViewBuilder load(int layout) {
            this.layout = layout;
            return this;
        }

        public RecyclerViewBuilder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Ignores the duration, where the library uses it as the length of its shimmer animation;
         * this stub has no animation to time.
         */
        public RecyclerViewBuilder duration(int duration) {
            return this;
        }

        public SkeletonScreen show() {
            final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View row = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                    // Uses the colour as a plain row background, and only when it is not 0, where
                    // the library uses it as the shimmer's colour.
                    if (color != 0) row.setBackgroundColor(ContextCompat.getColor(parent.getContext(), color));
                    return new RecyclerView.ViewHolder(row) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            };
            SkeletonScreen screen = new SkeletonScreen() {
                @Override
                public void show() {
                    recyclerView.setAdapter(rows);
                }

                @Override
                public void hide() {
                    recyclerView.setAdapter(adapter);
                }
            };
            screen.show();
            return screen;
        }
    }
}
