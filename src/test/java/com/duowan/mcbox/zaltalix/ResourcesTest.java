/*
 * Checks that the generated R classes and the resources Robolectric loads agree. A layout inflated
 * through R must give a TextView for msg_textview. A string read through R and through
 * Resource.StringRes must resolve to the same text.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mconline.core.Resource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The resources that aapt builds are the ones Robolectric loads, with the ids the code writes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void layoutInflatesThroughGeneratedR() {
        // A null parent is enough here, since only the class of msg_textview is checked.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(com.duowan.mcbox.mconline.R.layout.app_dialog_layer, null);
        assertEquals(TextView.class, root.findViewById(com.duowan.mcbox.mconline.R.id.msg_textview).getClass());
    }

    @Test
    public void numericStringIdsKeepTheirValues() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.visitor_name),
                RuntimeEnvironment.getApplication().getString(Resource.StringRes.visitor_name));
    }
}
