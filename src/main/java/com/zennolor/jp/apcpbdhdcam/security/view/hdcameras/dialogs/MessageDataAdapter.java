/*
 * Shows a list of message rows, each built from one NamedStrings entry: a first text, a message
 * body, begin and end times, a version and a link. getView inflates or reuses a row, hides the
 * optional views whose strings are missing and fills the rest. Times are turned from UTC into the
 * device's time zone by toLocalTime, then formatted by the shared CameraSettings instance. Tapping
 * the link calls openUrl, which hands the address to whatever app handles ACTION_VIEW.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.NamedStrings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter of the message list rows (text, validity period, URL and version)
 */
public class MessageDataAdapter extends ArrayAdapter<NamedStrings> {

    /**
     * The same list given to the constructor; getView reads only its size, to decide on the
     * divider.
     */
    private List<NamedStrings> items;
    private Context context;
    private CameraSettings settings = CameraSettings.getInstance();

    public MessageDataAdapter(@NonNull Context context, int resource, @NonNull List<NamedStrings> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Returns true once the view intent has been started, and false when parsing or starting it
     * throws a NullPointerException or an ActivityNotFoundException (no app can open the link).
     */
    public boolean openUrl(String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(intent);
            return true;
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Reads the text as a UTC time in "yyyy-MM-dd HH:mm:ss" form and rewrites it in the device's
     * default zone with the same pattern; for example, 00:00:00 UTC comes out as 09:00:00 on a
     * device set to UTC+9.
     */
    public String toLocalTime(String datetime) {
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Slashes are turned into dashes first, so dates written with "/" match the dash
            // pattern.
            Date date = utcFormat.parse(datetime.replace("/", "-"));

            DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            localFormat.setTimeZone(TimeZone.getDefault());
            String localTime = localFormat.format(date);

            return localTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparsable time gives an empty string instead of an exception.
        return "";
    }

    /**
     * A recycled row keeps its tagged ViewHolder, so findViewById and the underline flag run only
     * when a new row is inflated.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final NamedStrings item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_message_data, parent, false);
            holder = new ViewHolder();
            holder.expireView = convertView.findViewById(R.id.txt_expire);
            holder.languageView = convertView.findViewById(R.id.txt_language);
            holder.beginTimeView = convertView.findViewById(R.id.txt_time_s);
            holder.endTimeView = convertView.findViewById(R.id.txt_time_e);
            holder.urlView = convertView.findViewById(R.id.txt_url);
            holder.versionView = convertView.findViewById(R.id.txt_version_a);
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.urlView.setPaintFlags(holder.urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each optional view is hidden when its string is null or empty; the steps below can show
        // the link and time views again.
        if (item.getThird() == null || item.getThird().isEmpty()) holder.beginTimeView.setVisibility(View.GONE);
        if (item.getFourth() == null || item.getFourth().isEmpty()) holder.endTimeView.setVisibility(View.GONE);
        if (item.getSixth() == null || item.getSixth().isEmpty()) holder.urlView.setVisibility(View.GONE);
        if (item.getFifth() == null || item.getFifth().isEmpty()) holder.versionView.setVisibility(View.GONE);

        holder.expireView.setText(item.getFirst());
        String message = item.getSecond();
        if (message != null) {
            // Turns each two-character sequence of backslash and n in the stored text into a real
            // line break.
            message = message.replace("\\n", "\n");
            holder.languageView.setText(message);
        }
        // The link view is made visible whenever its string is non-null, which runs after the
        // hiding step above.
        if (item.getSixth() != null) {
            holder.urlView.setVisibility(View.VISIBLE);
        }

        // If either time is present, both time views are shown, and each gets its label followed
        // by the converted, formatted time.
        if (item.getThird() != null || item.getFourth() != null) {
            holder.beginTimeView.setVisibility(View.VISIBLE);
            holder.endTimeView.setVisibility(View.VISIBLE);
            String beginTime = item.getThird();
            beginTime = beginTime.replace("/", "-");
            String endTime = item.getFourth();
            endTime = endTime.replace("/", "-");
            String beginLabel = context.getString(R.string.hdcameras_time_begin);
            holder.beginTimeView.setText(beginLabel + " " + settings.dateTimeStringToDisplay(toLocalTime(beginTime), true));
            String endLabel = context.getString(R.string.hdcameras_time_end);
            holder.endTimeView.setText(endLabel + " " + settings.dateTimeStringToDisplay(toLocalTime(endTime), true));
        }

        holder.versionView.setText(item.getFifth());

        // The listener is set again on each bind and captures this position's item, so a reused
        // row opens the current item's link.
        holder.urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(item.getSixth());
            }
        });

        // With exactly one item in the list, its divider is hidden.
        if (items.size() == 1) holder.dividerView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * View holder for the row views of {@link android.widget.ListView}
     */
    private static class ViewHolder {
        TextView expireView, languageView, beginTimeView, endTimeView, urlView, versionView;
        View dividerView;
    }
}
