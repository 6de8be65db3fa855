/*
 * Lists either the top-level categories or the subcategories of one chosen category, showing
 * English names in one row layout. selectedIndex picks the mode: -1 shows every category by
 * category name, and 0 or more shows that category's subcategories by subcategory name.
 * getItemCount and bind branch on the same index, so counted rows and bound rows always come from
 * the same list.
 */
package com.rensatia.alicashier.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.MccListModel;
import com.rensatia.alicashier.model.SubCategory;

import java.util.List;

public class MccCategoryAdapter extends RecyclerView.Adapter<BindableViewHolder> {

    private List<MccListModel.MccInfoList> categories;

    /**
     * -1 means no category is chosen; any value of 0 or more must be a valid index into
     * categories, since getItemCount and bind both call categories.get with it.
     */
    private int selectedIndex = -1;

    public MccCategoryAdapter(List<MccListModel.MccInfoList> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        }

        // Example: with selectedIndex 2 and that category holding 5 subcategories, 5 rows show. A
        // null category or a null subcategory list gives 0 rows, so bind never reaches its
        // unchecked subcategory lookup.
        if (selectedIndex >= 0) {
            MccListModel.MccInfoList selectedCategory = categories.get(selectedIndex);
            if (selectedCategory != null && selectedCategory.getSubCategory() != null) {
                return selectedCategory.getSubCategory().size();
            }
            return 0;
        } else {
            return categories.size();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public BindableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.mcc_category_holder, parent, false);
        return new MccViewHolder(root);
    }

    /**
     * Only stores the index, so the adapter must be notified afterwards before the list redraws
     * with its new count and contents; -1 returns to the category list.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    class MccViewHolder extends BindableViewHolder {

        private TextView label;

        public MccViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.mcc_category);
        }

        @Override
        public void bind(int position) {
            if (selectedIndex >= 0) {
                SubCategory category = categories.get(selectedIndex).getSubCategory().get(position);
                label.setText(category.getSubCategoryNameEn());
            } else {
                MccListModel.MccInfoList category = categories.get(position);
                label.setText(category.getCategoryNameEn());
            }
        }
    }
}
