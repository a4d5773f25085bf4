/*
 * Holds the fixed set of themes in code and picks the one whose id is saved in the settings. A new
 * list is built on each call, so changes made to a returned ThemeModel are not kept.
 */
package com.fenvetor.helpush.helpers;

import com.fenvetor.helpush.model.ThemeModel;

import java.util.ArrayList;
import java.util.List;

public class ThemeCreator {

	/**
	 * Ids 1 to 6 follow list order, and colors are ARGB hex strings, such as "#CC000000" for black
	 * at alpha 204.
	 */
	public static List<ThemeModel> getListOfThemes() {

		List<ThemeModel> themeList = new ArrayList<>();

		ThemeModel classicTheme = new ThemeModel(1, "Classic", "#FFFFFFFF", "#FF1b2748", "#FF000000",
				"#FF666666", "#FFFFFFFF", "#FFd7d7d7", 1);

		ThemeModel lightBlueTheme = new ThemeModel(2, "Light Blue", "#FF4987d4", "#FFFFFFFF", "#FFFFFFFF",
				"#FFFFFFFF", "#FF4987d4", "#FFFFFFFF", 2);

		ThemeModel mintTheme = new ThemeModel(3, "Mint", "#FF88bab9", "#FFFFFFFF", "#FFFFFFFF",
				"#FFFFFFFF", "#FF88bab9", "#FFFFFFFF", 2);

		ThemeModel violetTheme = new ThemeModel(4, "Violet", "#FF574B90", "#FFFFFFFF", "#FFFFFFFF",
				"#FFFFFFFF", "#FF574B90", "#FFFFFFFF", 2);

		ThemeModel blackWhiteTheme = new ThemeModel(5, "Black & White", "#CC000000", "#FFFFFFFF", "#FFFFFFFF",
				"#FFFFFFFF", "#FF000000", "#FFFFFFFF", 2);

		ThemeModel blackClassicTheme = new ThemeModel(6, "Black & Classic", "#CC000000", "#FFFFFFFF", "#FFFFFFFF",
				"#FFFFFFFF", "#FF000000", "#FFFFFFFF", 1);

		themeList.add(classicTheme);
		themeList.add(lightBlueTheme);
		themeList.add(mintTheme);
		themeList.add(violetTheme);
		themeList.add(blackWhiteTheme);
		themeList.add(blackClassicTheme);
		return themeList;
	}

	/**
	 * Falls back to the first theme, Classic, when the stored id matches none of the six, so it
	 * never returns null.
	 */
	public static ThemeModel getCurrentTheme() {
		int themeId = DBHelper.getInstance().getDetails().getThemeId();
		List<ThemeModel> themeList = ThemeCreator.getListOfThemes();
		for (ThemeModel theme : themeList) {
			if (theme.getId() == themeId) {
				return theme;
			}
		}
		return themeList.get(0);
	}

}
