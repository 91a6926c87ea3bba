package com.ixdaria.obcs;

/**
 * The months ("Y"/"N", January first) and the day (a date, or an occurrence and criteria such as
 * "Last" "Sunday") on which a set's in-file delta backup is a full one.
 */
public class DeltaMonthlySchedule
{
    private int date = 0;
    private String occurrence = "";
    private String criteria = "";
    private final String[] months = { "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N" };

    public int getDate() { return date; }

    public void setDate(int date) { this.date = date; }

    public String getOccurrence() { return occurrence; }

    public void setOccurrence(String occurrence) { this.occurrence = occurrence == null ? "" : occurrence; }

    public String getCriteria() { return criteria; }

    public void setCriteria(String criteria) { this.criteria = criteria == null ? "" : criteria; }

    public void setMonth(int index, String value)
    {
        months[index] = value == null ? "N" : value;
    }

    public String[] getMonths()
    {
        return months;
    }
}
