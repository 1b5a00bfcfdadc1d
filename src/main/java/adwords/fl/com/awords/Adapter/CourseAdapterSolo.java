package adwords.fl.com.awords.Adapter;

import adwords.fl.com.awords.Entity.MyCourse;

import android.content.Context;

import java.util.ArrayList;

/**
 * The courses of the horizontal strip above the section list; they show and open as in the
 * course dialog.
 */
public class CourseAdapterSolo extends CourseAdapter {

    public CourseAdapterSolo(ArrayList<MyCourse> courses, Context context) {
        super(courses, context);
    }
}
