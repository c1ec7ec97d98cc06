package com.dalnetec.location;

import android.widget.TextView;

/**
 * A view holder for the search results list.
 */
final class ResultViewHolder {
    TextView primaryText;
    TextView secondaryText;
    private LocationSearchAdapter owner;

    /**
     * Both text views start null until the adapter assigns them.
     */
    ResultViewHolder( LocationSearchAdapter owner ) {
        this.owner = owner;
    }
}
