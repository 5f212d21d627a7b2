/*
 * Holds an event's id, its start and end as separate day and month numbers, and a one-day flag. It
 * only stores and returns these values, with no range checks and no ordering between start and
 * end. Valid days, valid months and a start that comes before the end are therefore the caller's
 * responsibility.
 */
package com.rennenia.bubblesbraingames.operations;

public class EventBorders
{
    private int eventEndDay;
    private int eventEndMonth;
    private int eventStartDay;
    private int eventStartMonth;
    private String eventId;
    /**
     * Kept independently of the dates; nothing here forces the start and end to match when the
     * flag is true.
     */
    private boolean oneDayEvent;

    public boolean isOneDayEvent()
    {
        return this.oneDayEvent;
    }

    public void setOneDayEvent(boolean oneDayEvent)
    {
        this.oneDayEvent = oneDayEvent;
    }

    public int getEventStartMonth()
    {
        return this.eventStartMonth;
    }

    public void setEventStartMonth(int eventStartMonth)
    {
        this.eventStartMonth = eventStartMonth;
    }

    public int getEventStartDay()
    {
        return this.eventStartDay;
    }

    public void setEventStartDay(int eventStartDay)
    {
        this.eventStartDay = eventStartDay;
    }

    public int getEventEndMonth()
    {
        return this.eventEndMonth;
    }

    public void setEventEndMonth(int eventEndMonth)
    {
        this.eventEndMonth = eventEndMonth;
    }

    public int getEventEndDay()
    {
        return this.eventEndDay;
    }

    public void setEventEndDay(int eventEndDay)
    {
        this.eventEndDay = eventEndDay;
    }

    public String getEventId()
    {
        return this.eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }
}
