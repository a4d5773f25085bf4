/*
 * Shows the available popup themes and applies the one the user taps. Each ThemeModel's selected
 * flag is set by comparing its id with the current theme, and the row's check mark follows that
 * flag. A tap stores the new theme id through DBHelper and reports RESULT_OK to the target
 * fragment. It then pops back, so the caller must set a target fragment before showing this one.
 */
package com.fenvetor.helpush.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.ImageHelper;
import com.fenvetor.helpush.helpers.ThemeCreator;
import com.fenvetor.helpush.model.ThemeModel;
import com.fenvetor.helpush.managers.MrFragmentManager;

import java.util.List;

/**
 * Lists the popup themes with their previews, the current one marked. A tap stores the theme,
 * tells the target fragment (Settings) through onActivityResult and goes back to it.
 */
public class ThemeSelectFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ListView listView = (ListView) inflater.inflate(R.layout.fragment_theme_select, container, false);

        // The selected flags are set on these models before the adapter takes them, so each row's
        // mark is right from the first draw.
        final List<ThemeModel> themes = ThemeCreator.getListOfThemes();
        int currentId = ThemeCreator.getCurrentTheme().getId();
        for (ThemeModel theme : themes) {
            theme.setSelected(theme.getId() == currentId);
        }

        listView.setAdapter(new ArrayAdapter<ThemeModel>(getContext(), R.layout.theme_item, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and its preview, name and mark are all rewritten
                // below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_item, parent, false);
                }
                ThemeModel theme = getItem(position);
                ((ImageView) convertView.findViewById(R.id.theme_preview))
                        .setImageResource(ImageHelper.getThemePreview(getContext(), theme));
                ((TextView) convertView.findViewById(R.id.theme_name)).setText(theme.getName());
                // INVISIBLE rather than GONE keeps the mark's space, so every row keeps the same
                // layout.
                convertView.findViewById(R.id.theme_selected)
                        .setVisibility(theme.isSelected() ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DBHelper.getInstance().setCurrentThemeId(themes.get(position).getId());
                // getTargetFragment is null unless the opener called setTargetFragment, and this
                // call needs it.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                // The new theme id is already stored, so the fragment uncovered by the pop can
                // read it.
                new MrFragmentManager((MainActivity) getActivity()).pop();
            }
        });

        return listView;
    }
}
