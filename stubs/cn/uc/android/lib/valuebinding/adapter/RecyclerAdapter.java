package cn.uc.android.lib.valuebinding.adapter;

/*
 * Stand-in for the valuebinding library's list adapter (working replacement): a RecyclerView adapter
 * built by {@link Builder}, bound to a ValueModel key; a List value replaces the items, a ListEvent
 * changes them.
 */

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.binding.ValueBinding;
import cn.uc.android.lib.valuebinding.binding.ViewBindings;
import cn.uc.android.lib.valuebinding.event.ListEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.DataHolder>
        implements ValueBinding.ValueAdapter<Object> {

    public interface OnBindViewListener {
        void onBindView(RecyclerView view, ViewHolder holder);
    }

    public interface OnBindDataListener<T> {
        void onBindData(RecyclerView view, DataHolder holder, T data, int position);
    }

    public interface OnRecycleListener {
        void onRecycle(RecyclerView view, ViewHolder holder);
    }

    public interface ItemKey<T> {
        Object getKey(T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, T item, int position);
    }

    /** Holds an item view; given once, when the view is created. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }

    /** Holds an item view while an item is bound to it. */
    public static class DataHolder extends ViewHolder {
        public DataHolder(View itemView) {
            super(itemView);
        }

        /** Shows the value in the child view (text, checked state, image). */
        public void setValue(int id, Object value) {
            ViewBindings.of(findView(id)).setValue(value);
        }
    }

    /** Builds the adapter; each setter takes the item type of its listener, and build() the adapter's. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class Builder {
        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.ItemDecoration itemDecoration;
        private View headerView;
        private boolean headerShownWhenEmpty;
        private ItemKey<Object> itemKey;
        private OnItemClickListener<Object> onItemClick;
        private OnItemLongClickListener<Object> onItemLongClick;
        private int itemLayout;
        private OnBindViewListener onBindView;
        private OnBindDataListener<Object> onBindData;
        private OnRecycleListener onRecycle;

        public Builder recyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder layoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder itemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        /**
         * A first row above the items; with showWhenEmpty false it is hidden while there are no items.
         */
        public Builder headerView(View headerView, boolean showWhenEmpty) {
            this.headerView = headerView;
            this.headerShownWhenEmpty = showWhenEmpty;
            return this;
        }

        /** What identifies an item, to find it again for a ListEvent. */
        public <T> Builder itemKey(ItemKey<T> itemKey) {
            this.itemKey = (ItemKey) itemKey;
            return this;
        }

        public <T> Builder onItemClick(OnItemClickListener<T> listener) {
            this.onItemClick = (OnItemClickListener) listener;
            return this;
        }

        public <T> Builder onItemLongClick(OnItemLongClickListener<T> listener) {
            this.onItemLongClick = (OnItemLongClickListener) listener;
            return this;
        }

        public <T> Builder itemLayout(int layout, OnBindViewListener onBindView, OnBindDataListener<T> onBindData) {
            return itemLayout(layout, onBindView, onBindData, null);
        }

        public <T> Builder itemLayout(int layout, OnBindViewListener onBindView, OnBindDataListener<T> onBindData,
                                      OnRecycleListener onRecycle) {
            this.itemLayout = layout;
            this.onBindView = onBindView;
            this.onBindData = (OnBindDataListener) onBindData;
            this.onRecycle = onRecycle;
            return this;
        }

        /** Makes the adapter and sets it, the layout manager and the decoration on the RecyclerView. */
        public <T> RecyclerAdapter<T> build() {
            RecyclerAdapter<T> adapter = new RecyclerAdapter<>(this);
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
            return adapter;
        }
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final Builder config;
    private final List<T> items = new ArrayList<>();

    private RecyclerAdapter(Builder config) {
        this.config = config;
    }

    /** The bound value: a List (or null) replaces the items; a ListEvent changes them. */
    @Override
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        if (value instanceof ListEvent) {
            apply((ListEvent) value);
            return;
        }
        items.clear();
        if (value != null) {
            items.addAll((Collection<T>) value);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void apply(ListEvent event) {
        boolean headerWasShown = isHeaderShown();
        int index = event.type == ListEvent.CHANGED || event.type == ListEvent.REMOVED
                ? indexOf((T) event.data) : -1;
        int start = items.size();
        switch (event.type) {
            case ListEvent.INSERT_TOP:
                items.add(0, (T) event.data);
                break;
            case ListEvent.APPEND_LIST:
                items.addAll((Collection<T>) event.data);
                break;
            case ListEvent.CHANGED:
                if (index >= 0) {
                    items.set(index, (T) event.data);
                }
                break;
            case ListEvent.REMOVED:
                if (index >= 0) {
                    items.remove(index);
                }
                break;
            default:
                break;
        }
        if (headerWasShown != isHeaderShown()) {
            notifyDataSetChanged();
        } else if (event.type == ListEvent.INSERT_TOP) {
            notifyItemInserted(offset());
        } else if (event.type == ListEvent.APPEND_LIST) {
            notifyItemRangeInserted(start + offset(), items.size() - start);
        } else if (event.type == ListEvent.CHANGED && index >= 0) {
            notifyItemChanged(index + offset());
        } else if (event.type == ListEvent.REMOVED && index >= 0) {
            notifyItemRemoved(index + offset());
        }
    }

    private int indexOf(T item) {
        if (config.itemKey == null) {
            return items.indexOf(item);
        }
        Object key = config.itemKey.getKey(item);
        for (int i = 0; i < items.size(); i++) {
            Object other = config.itemKey.getKey(items.get(i));
            if (key == null ? other == null : key.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isHeaderShown() {
        return config.headerView != null && (config.headerShownWhenEmpty || !items.isEmpty());
    }

    private int offset() {
        return isHeaderShown() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = config.headerView;
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new DataHolder(header);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(config.itemLayout, parent, false);
        DataHolder holder = new DataHolder(itemView);
        if (config.onItemClick != null) {
            itemView.setOnClickListener(view -> {
                int index = holder.getAdapterPosition() - offset();
                if (index >= 0 && index < items.size()) {
                    config.onItemClick.onItemClick(view, items.get(index), index);
                }
            });
        }
        if (config.onItemLongClick != null) {
            itemView.setOnLongClickListener(view -> {
                int index = holder.getAdapterPosition() - offset();
                return index >= 0 && index < items.size()
                        && config.onItemLongClick.onItemLongClick(view, items.get(index), index);
            });
        }
        if (config.onBindView != null) {
            config.onBindView.onBindView(config.recyclerView, holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER || config.onBindData == null) {
            return;
        }
        int index = position - offset();
        config.onBindData.onBindData(config.recyclerView, holder, items.get(index), index);
    }

    @Override
    public void onViewRecycled(DataHolder holder) {
        super.onViewRecycled(holder);
        if (config.onRecycle != null && holder.getItemViewType() == TYPE_ITEM) {
            config.onRecycle.onRecycle(config.recyclerView, holder);
        }
    }
}
