/*
 * Binds a search result to a file row, filling the name, a size-and-age line, an optional
 * highlighted content snippet, the type icon or thumbnail, and the menu bar. The server marks each
 * hit by wrapping it in <matchedKeywords> tags. setSpan strips those tags and paints a yellow
 * background over each match, and shows the raw text when no tags are found. The other views,
 * mItem and mContext come from FileInfoViewHolder, and a recycled holder can be rebound by calling
 * updateSearchVaule again.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.model.SearchItem;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.Utils;

public class SearchInfoViewHolder extends FileInfoViewHolder {


    /**
     * Snippet view for matched content. Every use is null-checked, so row layouts without
     * R.id.album_content still bind.
     */
    private TextView album_content;


    public SearchInfoViewHolder(Context context, View convertView) {
        super(context, convertView);
        album_content = (TextView) convertView.findViewById(R.id.album_content);
    }

    /**
     * A null item leaves the holder untouched. Each view update is null-guarded, so one holder
     * serves row layouts that leave some of these views out.
     */
    public void updateSearchVaule(SearchItem item) {
        if (item != null) {
            mItem = item;
            if (album_name != null) {
                if (item.highlighted_name != null) {
                    setSpan(album_name, item.highlighted_name);
                } else {
                    album_name.setText(item.getName());
                }
            }

            if (album_date != null) {
                // A positive modification time is used when present; otherwise the creation time
                // feeds the relative age text.
                if (item.getModified_at() > 0) {
                    album_date.setText(FileUtils.formetFileSize(item.getSize()) + " , " + Utils.getInterval(item.getModified_at()));
                } else {
                    album_date.setText(FileUtils.formetFileSize(item.getSize()) + ", " + Utils.getInterval(item.getCreated_at()));
                }
            }

            // Folders never show a content snippet; for them the snippet view is hidden.
            if (album_content != null) {
                if (item.content != null && !mItem.isFolder()) {
                    setSpan(album_content, item.content);
                    album_content.setVisibility(View.VISIBLE);
                } else {
                    album_content.setVisibility(View.GONE);
                }
            }


            if (album_thumb != null) {
                int file_type = FileIconUtils.getFileTypeIcon(FileIconUtils.getFileTypes(item));
                String version_key = item.getFile_version_key();
                // The generic type icon is set first, so the row shows it when there is no
                // thumbnail and while the loader is still fetching one.
                album_thumb.setImageResource(file_type);

                // A thumbnail is requested only when the item has a version key and a small
                // thumbnail has been generated for it.
                if (version_key != null) {
                    if (item.getSmall_thumbnail_generated()) {
                        ImageLoaderHelper.getInstance(mContext).loadFileItemThumber(album_thumb, version_key, item.getId(), file_type);
                    }
                }
            }
            updateMenuBarItem(item);
        }
    }

    private void setSpan(TextView textView, String content) {
        String temp1 = content.replaceAll("<matchedKeywords>", "");
        String temp = temp1.replaceAll("</matchedKeywords>", "");
        // An opening tag has 17 characters and a closing tag 18, so each tagged match removes 35
        // characters; the removed length divided by 35 gives the match count, e.g. one pair
        // removes 35 and gives 1.
        int length = (content.length() - temp.length()) / 35;
        if (length > 0) {
            int position[][] = new int[length][2];
            SpannableString spanString = new SpannableString(temp);
            String start_match = "<matchedKeywords>";
            String end_match = "</matchedKeywords>";

            int i = 0;
            int j = 0;
            int index = 0;
            // For each match, this records the raw-text index of its opening tag and of its
            // closing tag.
            while (i >= 0 && content.indexOf(start_match, i) != -1) {
                i = content.indexOf(start_match, i);
                position[index][0] = i;
                i = i + 17;
                j = content.indexOf(end_match, j + 18);
                position[index][1] = j;
                index++;
            }


            position[0][0] = content.indexOf(start_match, 0);
            if (position[0][0] > -1) {
                for (int n = 0; n < length; n++) {
                    // Moves each start past its 17-character opening tag, onto the first matched
                    // character.
                    position[n][0] = position[n][0] + 17;
                }
                for (int n = 0; n < length; n++) {
                    BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
                    // The match's own width: from the end of its opening tag to its closing tag.
                    int width = position[n][1] - position[n][0];
                    if (n > 0) {
                        // Converts a raw offset to an offset in the stripped text by subtracting
                        // every tag before the match text: n+1 opening tags and n closing tags.
                        // Trace for "a<matchedKeywords>bc</matchedKeywords>d": the start becomes
                        // 1+17=18 and the end is 20, so the width is 2; 18-17 gives 1, so the span
                        // 1..3 covers "bc" in "abcd".
                        position[n][0] = position[n][0] - ((n + 1) * 17 + n * 18);
                    } else {
                        position[n][0] = position[n][0] - 17;
                    }
                    position[n][1] = position[n][0] + width;
                    // The clamp keeps setSpan inside the stripped string, and the next check skips
                    // empty spans.
                    if (position[n][1] > spanString.length()) {
                        position[n][1] = spanString.length();
                    }
                    if (position[n][1] > position[n][0]) {
                        spanString.setSpan(span, position[n][0], position[n][1],
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(spanString);
            } else {
                textView.setText(content);
            }
        } else {
            textView.setText(content);
        }

    }


}
