/*
 * Extends CourseContainer: after the base view shows the course, one text view per introduction
 * entry is added below the row, and the share text grows with each entry.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.selsanix.datacenter.model.Course;
import cc.selsanix.datacenter.model.Introduce;

import java.util.ArrayList;
import java.util.List;

/**
 * A course with its introduction written out below it.
 */
public class CourseSpreadLayout extends CourseContainer {
    private final List<TextView> intros = new ArrayList<>();

    public CourseSpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the course; returns the title and the introduction, one part a line, as share text.
     */
    @Override
    public String setCourse(Course course) {
        String title = super.setCourse(course);
        // Views from an earlier call are removed first, so showing another course does not pile up
        // old introductions.
        for (TextView view : intros) removeView(view);
        intros.clear();
        // Null here means either no course or a course with a null title; in both cases no
        // introduction is shown.
        if (title == null) return null;
        StringBuilder text = new StringBuilder(title);
        if (course.getIntroduce() != null) {
            for (Introduce introduce : course.getIntroduce()) {
                TextView view = new TextView(getContext());
                view.setText(introduce.getIntro_content());
                addView(view);
                intros.add(view);
                // A title A with introductions B and C gives A\nB\nC.
                text.append('\n').append(introduce.getIntro_content());
            }
        }
        return text.toString();
    }
}
