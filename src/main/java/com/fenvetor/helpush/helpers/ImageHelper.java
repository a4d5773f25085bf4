/*
 * Chooses and builds the weather images shown in pushes and popups, and tints the popup background
 * shapes. Icons are found by building a drawable name from the current theme's icon pack, the
 * forecast's icon code and a day/night suffix from DateTimeHelper, so new icons must follow that
 * naming. getBitmapForPush reuses getPushIcon and, for any pack other than 1, draws the icon over
 * a circle in the theme's body color.
 */
package com.fenvetor.helpush.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.model.FenvetorForecastModel;
import com.fenvetor.helpush.model.ThemeModel;
import com.fenvetor.helpush.model.WeatherModel;

public class ImageHelper {

    /**
     * The icon code loses its last character, so "10d" becomes "10"; with pack 2 the name is
     * "ic_2_10" plus the day/night suffix. getIdentifier returns 0 when no drawable has that name.
     */
    public static int getPushIcon(Context context, FenvetorForecastModel forecast, int position) {
        ThemeModel theme = ThemeCreator.getCurrentTheme();
        WeatherModel weather = forecast.getWeatherModelList().get(position);
        String iconNum = weather.getDescription().get(0).getIcon();
        iconNum = iconNum.substring(0, iconNum.length() - 1);
        String iconPack = "1";
        String dayNight = DateTimeHelper.getDayNight(weather);
        if (theme != null) {
            iconPack = String.valueOf(theme.getIconsPack());
        }
        return context.getResources().getIdentifier("ic_" + iconPack + "_" + iconNum + dayNight, "drawable", context.getPackageName());
    }


    public static Bitmap getBitmapForPush(Context context, FenvetorForecastModel forecast, int position) {
        int pushImageSize = (int) context.getResources().getDimension(R.dimen.push_image_size);
        int pushIconSize = (int) context.getResources().getDimension(R.dimen.push_icon_size);
        int pushIconMargin = (int) context.getResources().getDimension(R.dimen.push_icon_margin);

        int resId = getPushIcon(context, forecast, position);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        // Pack 1 icons are returned as decoded; other packs get a new square bitmap of
        // push_image_size.
        if (ThemeCreator.getCurrentTheme().getIconsPack() != 1) {
            bitmap = Bitmap.createBitmap(pushImageSize, pushImageSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(ThemeCreator.getCurrentTheme().getBodyBackgroundColor()));
            paint.setAntiAlias(true);//smooth edges

            // For a 100 px square this gives min(100, 50) = 50, and the circle is drawn with
            // radius 45 after the 5 px padding.
            int radius = Math.min(canvas.getWidth(), canvas.getHeight() / 2);
            int padding = 5;
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius - padding, paint);

            // The icon is decoded again, scaled to push_icon_size and placed push_icon_margin from
            // the top-left corner, on top of the circle.
            canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId),
                    pushIconSize, pushIconSize, false), pushIconMargin, pushIconMargin, paint);
        }
        return bitmap;
    }


    /**
     * Same lookup as getPushIcon with the "ic_popup_" prefix, so popup and push icons are separate
     * drawable sets.
     */
    public static int getPopupIcon(Context context, FenvetorForecastModel forecast, int position) {
        ThemeModel theme = ThemeCreator.getCurrentTheme();
        WeatherModel weather = forecast.getWeatherModelList().get(position);
        String iconNum = weather.getDescription().get(0).getIcon();
        iconNum = iconNum.substring(0, iconNum.length() - 1);
        String iconPack = "1";
        String dayNight = DateTimeHelper.getDayNight(weather);
        if (theme != null) {
            iconPack = String.valueOf(theme.getIconsPack());
        }
        return context.getResources().getIdentifier("ic_popup_" + iconPack + "_" + iconNum + dayNight, "drawable", context.getPackageName());
    }

    /**
     * Theme id 3 maps to the drawable "helpush_theme_3".
     */
    public static int getThemePreview(Context context, ThemeModel theme) {
        String themeId = String.valueOf(theme.getId());
        return context.getResources().getIdentifier("helpush_theme_" + themeId, "drawable", context.getPackageName());
    }

    public static void setPopupBodyBackground(View view, int color) {
        // mutate() gives this drawable its own state, so the color filter does not change other
        // users of the same resource. SRC_ATOP paints the color only over the shape's visible
        // pixels, and the alpha is copied from the color, so 0xCC000000 gives alpha 204.
        Drawable mDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.dialog_body_background);
        mDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mDrawable.setAlpha(Color.alpha(color));
        view.setBackground(mDrawable);
    }

    /**
     * Same tinting as the body, applied to the footer shape.
     */
    public static void setPopupFooterBackground(View view, int color) {
        Drawable mDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.dialog_footer_background);
        mDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mDrawable.setAlpha(Color.alpha(color));
        view.setBackground(mDrawable);
    }
}
