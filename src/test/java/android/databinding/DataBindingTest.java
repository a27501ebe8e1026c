package android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageRequestErrorRecordBinding;
import com.bralevex.tcbox.flashdrawer.binding.RequestErrorStatBinding;
import com.bralevex.tcbox.flashdrawer.databinding.PageConfigDeviceLanBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorStatAdapter;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            android.support.v7.appcompat.R.style.Theme_AppCompat_Light);

    @Test
    public void errorStatRowShowsTheSummaryInItsSlotsAndReportsClicks() {
        BusinessStatSummary summary = summary();
        ErrorStatAdapter adapter = new ErrorStatAdapter(Arrays.asList(summary));
        final List<Object> clicked = new ArrayList<>();
        adapter.setItemListener(new ErrorStatAdapter.OnErrorStatClickListener() {
            @Override
            public void onClickedItem(BusinessStatSummary item, int position) {
                clicked.add(item);
                clicked.add(position);
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) list.getChildAt(0);

        row.performClick();

        assertEquals(Arrays.asList("E01", "12", "25%", "3", "开票"), texts(row));
        assertEquals(Arrays.<Object>asList(summary, 0), clicked);
    }

    @Test
    public void aChangeIsBoundOnceTheMainLoopRuns() {
        RequestErrorStatBinding binding = RequestErrorStatBinding.inflate(LayoutInflater.from(context),
                new FrameLayout(context), false);
        shadowOf(Looper.getMainLooper()).idle();

        binding.setError(summary());
        List<String> before = texts((ViewGroup) binding.getRoot());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("", "", "", "", ""), before);
        assertEquals(Arrays.asList("E01", "12", "25%", "3", "开票"), texts((ViewGroup) binding.getRoot()));
    }

    @Test
    public void pageLayoutInflatedByIdGetsItsBindingWithTheViewsOfItsIds() {
        ViewGroup parent = new FrameLayout(context);

        PageRequestErrorRecordBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.page_request_error_record, parent, true);

        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertSame(binding.getRoot().findViewById(R.id.deviceId), binding.deviceId);
        assertSame(binding.getRoot().findViewById(R.id.recordList), binding.recordList);
        assertSame(binding, DataBindingUtil.bind(binding.getRoot()));
    }

    @Test
    public void includedLayoutGetsItsOwnBindingAndThePageAttachesItsClicksOnRebind() {
        PageConfigDeviceLanBinding binding = PageConfigDeviceLanBinding.inflate(LayoutInflater.from(context));
        boolean clickableBefore = binding.startConfig.hasOnClickListeners();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(binding.configLayout, binding.ipConfig.getRoot().getParent());
        assertSame(binding.ipConfig.getRoot().findViewById(R.id.ipAssign), binding.ipConfig.ipAssign);
        assertFalse(clickableBefore);
        assertTrue(binding.startConfig.hasOnClickListeners());
        assertFalse(binding.hasPendingBindings());
    }

    private static BusinessStatSummary summary() {
        BusinessStatSummary summary = new BusinessStatSummary();
        summary.errorNo = "E01";
        summary.totalCount = "12";
        summary.percent = "25%";
        summary.maxCount = "3";
        summary.maxBusiness = "开票";
        return summary;
    }

    private static List<String> texts(ViewGroup row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
