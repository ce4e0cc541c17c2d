/*
 * Lists keyboard language add-ons, each with a checkbox that turns it on or off in the
 * KeyboardFactory. The constructor copies the given list and sorts it once with the comparator,
 * which reads enabled state from the factory. Rows are therefore ordered by that state at
 * construction time and are not re-sorted when toggled later. onBindViewHolder locks the first row
 * as checked, wires both the checkbox and the whole row to flip the add-on's enabled flag, and
 * hides the divider under the last row.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.keyboards.KeyboardAddOnAndBuilder;
import com.velnenor.keyboards.KeyboardFactory;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.util.SoundsUtil;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//TODO: 还需要显示是否为当前输入法
public class LanguageAdapter extends RecyclerView.Adapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        CheckBox check;
        View divider;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name_language);
            name.getPaint().setFakeBoldText(true);
            description = (TextView) view.findViewById(R.id.description_language);
            check = (CheckBox) view.findViewById(R.id.check_language);
            divider = view.findViewById(R.id.divider_language);

        }
    }

    private final String TAG = "LanguageAdapter";
    /**
     * Any add-on whose name contains this text counts as a default language and is sorted ahead of
     * the rest.
     */
    private final String NAME_DEFAULT_LANGUAGE = "English";//所有Name为English的是默认语言

    private LayoutInflater inflater;
    private KeyboardFactory factory;
    private Context context;
    private List<KeyboardAddOnAndBuilder> languages = new ArrayList<>();
    /**
     * Orders default languages first, then enabled before disabled, then by name. For example,
     * "English (US)" precedes an enabled "French", and an enabled "German" precedes a disabled
     * "Arabic".
     */
    private Comparator<KeyboardAddOnAndBuilder> comparator = new Comparator<KeyboardAddOnAndBuilder>() {
        @Override
        public int compare(KeyboardAddOnAndBuilder first, KeyboardAddOnAndBuilder second) {
            String nameFirst = first.getName().toString();
            String nameSecond = second.getName().toString();
            if (nameFirst.contains(NAME_DEFAULT_LANGUAGE) && !nameSecond.contains(NAME_DEFAULT_LANGUAGE))
                return -1;
            else if (nameSecond.contains(NAME_DEFAULT_LANGUAGE) && !nameFirst.contains(NAME_DEFAULT_LANGUAGE))
                return 1;
            else if (getLanguageEnabled(first) && !getLanguageEnabled(second))
                return -1;
            else if (!getLanguageEnabled(first) && getLanguageEnabled(second))
                return 1;
            // When both earlier rules tie, plain String order decides, which is case-sensitive.
            return nameFirst.compareTo(nameSecond);
        }
    };

    public LanguageAdapter(Context context, List<KeyboardAddOnAndBuilder> list) {
        this.context = context;
        factory = AnyApplication.getKeyboardFactory(context);
        // Copying into the adapter's own list keeps the sort below from reordering the caller's
        // list.
        for (KeyboardAddOnAndBuilder keyboard : list)
            languages.add(keyboard);
        //TODO: 需要将未应用的focus进行排序
        Collections.sort(languages, comparator);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_language, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Asks the factory on every call rather than caching, so the result follows the latest toggle.
     */
    private boolean getLanguageEnabled(KeyboardAddOnAndBuilder language) {
        return factory.isAddOnEnabled(language.getId());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final KeyboardAddOnAndBuilder language = languages.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.name.setText(language.getName());
        vh.description.setText(language.getDescription());
        vh.check.setChecked(factory.isAddOnEnabled(language.getId()));
        // After sorting, row 0 holds a default language when one exists. It is shown checked, its
        // checkbox is disabled, and the row's click listener is removed, so it cannot be turned
        // off from this list.
        if (position == 0) {
            vh.check.setChecked(true);
            vh.check.setEnabled(false);
            holder.itemView.setOnClickListener(null);
        } else {
            vh.check.setEnabled(true);
            // By the time this runs, the CheckBox has already flipped its own checked state, so
            // only the factory needs updating. The new value is the negation of the factory's
            // current state.
            vh.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundsUtil.getInstance().playSound(context);
                    factory.setAddOnEnabled(language.getId(), !getLanguageEnabled(language));
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder) holder).check.setChecked(!getLanguageEnabled(language));
                    factory.setAddOnEnabled(language.getId(), !getLanguageEnabled(language));
                }
            });
        }
        // The last row drops its divider, while every other row, including a recycled former last
        // row, gets it back.
        if (position == getItemCount() - 1)
            vh.divider.setVisibility(View.GONE);
        else
            vh.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
