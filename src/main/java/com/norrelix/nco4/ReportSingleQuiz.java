/*
 * Supplies the report rows to the list view, filling one report_item layout per position from nine
 * parallel arrays handed in by the caller. The test-name array given to ArrayAdapter sets the row
 * count. getView reads the same index from every other array, so each of them must be at least
 * that long.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReportSingleQuiz extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] sTestName;
    private final String[] sMarks;
    private final String[] sAttended;
    private final String[] sTotal;
    private final String[] sPercentage;
    private final String[] sGrade;
    private final String[] sDate;
    private final Integer[] imageId;
    /**
     * Stores the caller's array references as they are; nothing in this class changes them.
     */
    public ReportSingleQuiz(Activity context, String[] tTestName, String[] tMarks, String[] tAttended,
                            String[] tTotal, String[] tPercent, String[] tGrade, String[] tDate,
                            Integer[] imgid) {
        super(context, R.layout.report_item, tTestName);
        this.context = context;
        this.sTestName = tTestName;
        this.sMarks = tMarks;
        this.sAttended = tAttended;
        this.sTotal = tTotal;
        this.sPercentage = tPercent;
        this.sGrade = tGrade;
        this.sDate = tDate;
        this.imageId = imgid;
    }
    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the view passed in for reuse is ignored.
        View rowView=inflater.inflate(R.layout.report_item, null,true);

        TextView firstColumnQ = (TextView) rowView.findViewById(R.id.tTestName);
        TextView centerColumnMarks = (TextView) rowView.findViewById(R.id.tMarks);
        TextView centerColumnAttended = (TextView) rowView.findViewById(R.id.tAttended);
        TextView centerColumnTotal = (TextView) rowView.findViewById(R.id.tTotal);
        TextView centerColumnPercentage = (TextView) rowView.findViewById(R.id.tPercentage);
        TextView centerColumnGrade = (TextView) rowView.findViewById(R.id.tGrade);
        TextView centerColumnDate = (TextView) rowView.findViewById(R.id.tDate);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgLogo);

        firstColumnQ.setText(sTestName[position]);
        centerColumnMarks.setText(sMarks[position]);
        centerColumnAttended.setText(sAttended[position]);
        centerColumnTotal.setText(sTotal[position]);
        centerColumnPercentage.setText(sPercentage[position]);
        centerColumnGrade.setText(sGrade[position]);
        centerColumnDate.setText(sDate[position]);
        // imageId holds drawable resource ids; ReportList passes the same reports drawable for
        // every real row and a different drawable for the placeholder.
        imageView.setImageResource(imageId[position]);
        return rowView;
    }
}
