/*
 * Click handler for a history row: a tap passes the row's EventModel to the CalendarFragment
 * instance for editing.
 */
package co.renvavex.adapter;

import android.view.View;

import co.renvavex.data.EventModel;
import co.renvavex.fragment.CalendarFragment;

class EventEditClickListener implements View.OnClickListener {

    final HistoryListAdapter adapter;
    final EventModel event;

    EventEditClickListener(HistoryListAdapter adapter, EventModel event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        CalendarFragment.getInstance().editActivityEvent(event);
    }
}
