/*
 * Tests the records screen: the per-series list, the by-day views, pull to refresh, deleting a
 * series, and the charts. setUp stores C3 as the device's own code and reports three readings on
 * the backend clock: two under series 100, ten minutes apart, and one under series 200 an hour
 * later. Pages are opened from the next started intent and idled so their fetches finish. The
 * chosen view type lives in a static field, so it carries over between visits.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltavo.thermometer.Views.TiWenJiLuDaysGraphicView;
import cn.meltavo.thermometer.Views.TiWenJiLuListView;
import cn.meltavo.thermometer.Views.WenDuItemDataInfo;
import cn.meltavo.thermometer.Views.WenDuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private BackendServer server;
	private ThermometerActivity main;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		main = startMain(null).get();
		EnCodeHelper.setSelfEnCode(RuntimeEnvironment.getApplication(), "C3");
		// The static type field outlives each activity, so it is reset to the series view (0)
		// before every test.
		TiWenJiLuActivity.currentType = 0;
		report("100", 37.2);
		// serverTime moves the backend clock; these ten minutes become the measuring time of
		// series 100.
		serverTime.addAndGet(Duration.ofMinutes(10).toMillis());
		report("100", 38.2);
		serverTime.addAndGet(Duration.ofHours(1).toMillis());
		report("200", 36.8);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void report(String serialNo, double temperature) {
		call("report", params("en", "C3", "temperature", temperature, "serialNo", serialNo));
	}

	/**
	 * Checks that the recorded intent targets the expected page, builds that page from it, and
	 * idles so its data arrives before the caller looks.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> page) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		idle();
		return activity;
	}

	private TiWenJiLuActivity openRecords() {
		main.findViewById(R.id.idBtnTiWenJiLu).performClick();
		return open(main, TiWenJiLuActivity.class);
	}

	private static ListView list(Activity records) {
		return (TiWenJiLuListView) records.findViewById(R.id.idTiWenJiLuListView);
	}

	/**
	 * Builds a row through the adapter with no view to reuse, the way the list itself gets a view.
	 */
	private static WenDuItemView row(Activity records, int position) {
		ListView list = list(records);
		return (WenDuItemView) list.getAdapter().getView(position, null, list);
	}

	private static String rowText(Activity records, int position, int id) {
		return ((TextView) row(records, position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsSeriesAndDaysAndRefreshesOnPull() throws Exception {
		TiWenJiLuActivity records = openRecords();

		// Two series, newest first: series 200 (36.8) is row 0; series 100 shows its highest
		// reading, 38.2, and 10 minutes between its first and last reading.
		assertEquals(2, list(records).getAdapter().getCount());
		assertEquals("36.8℃", rowText(records, 0, R.id.idItemWenDu));
		assertEquals("38.2℃", rowText(records, 1, R.id.idItemWenDu));
		assertEquals("测量时长：00:10:00", rowText(records, 1, R.id.idItemMeasureTime));
		WenDuItemView noDuration = row(records, 1);
		// A record with no data shows an empty measuring time instead of a zero duration.
		noDuration.setData(new WenDuItemDataInfo());
		assertEquals("", ((TextView) noDuration.findViewById(R.id.idItemMeasureTime)).getText().toString());

		// The one-day view sums everything into a single row labelled with the day count.
		records.findViewById(R.id.type_1day).performClick();
		assertEquals(1, list(records).getAdapter().getCount());
		assertEquals("最近1天体温", rowText(records, 0, R.id.idItemMeasureTime));

		records.findViewById(R.id.type_serial).performClick();
		// A third series is reported after the list was loaded, so only a refresh can show it.
		report("300", 37.0);
		SwipeRefreshLayout container = (SwipeRefreshLayout) records.findViewById(R.id.idTiWenJiLuRefreshContainer);
		((SwipeRefreshLayout.OnRefreshListener) field(container, "mListener")).onRefresh();
		idle();
		assertEquals(3, list(records).getAdapter().getCount());
		// Each refresh stamps the time in hh:mm:ss form.
		assertTrue(text(records, R.id.idLastRefreshTime).matches("上次刷新时间：\\d\\d:\\d\\d:\\d\\d"));

		// The chosen type is kept for the next visit.
		records.findViewById(R.id.type_2day).performClick();
		records.finish();
		// Reopening from the main screen starts a new activity, so the two-day view must come from
		// the kept static type.
		TiWenJiLuActivity again = openRecords();
		assertEquals(1, list(again).getAdapter().getCount());
		assertEquals("最近2天体温", rowText(again, 0, R.id.idItemMeasureTime));
	}

	@Test
	public void deletesSeriesAndBringsRowBackWhenDeleteFails() throws Exception {
		TiWenJiLuActivity records = openRecords();

		// Deleting series 100 (row 1) removes it once the backend answers, leaving series 200.
		row(records, 1).btnDeleteItem.performClick();
		idle();
		assertEquals(1, list(records).getAdapter().getCount());
		assertEquals("36.8℃", rowText(records, 0, R.id.idItemWenDu));

		// With the backend down, the delete fails: the row stays, its delete button is visible
		// again and a failure toast shows.
		server.stop();
		row(records, 0).btnDeleteItem.performClick();
		idle();
		assertEquals(1, list(records).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(records, 0).btnDeleteItem.getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("删除记录失败"));
		server.start(0);
	}

	@Test
	public void chartsASeriesWithDraggablePointer() throws Exception {
		TiWenJiLuActivity records = openRecords();
		// Row 1 is series 100, whose chart holds its two readings and a highest value of 38.2.
		tapRow(list(records), 1);
		TiWenJiLuGraphicActivity chart = open(records, TiWenJiLuGraphicActivity.class);

		assertEquals("最高体温：38.2℃", text(chart, R.id.idTopThermometer));
		View graphic = chart.findViewById(R.id.idThermometerGraphic);
		assertEquals(2, ((List<?>) field(graphic, "samplingData")).size());

		long now = SystemClock.uptimeMillis();
		// A tap at x 1, y 100 moves the pointer onto a sample, which fills in its value and date.
		graphic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
		graphic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 100, 0));
		assertTrue(text(chart, R.id.idCurrentThermometer).matches("37\\.2|38\\.2"));
		assertTrue(text(chart, R.id.idDate).matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	@Test
	public void chartsASeriesWithNoSampleAboveZero() throws Exception {
		// An hour later, series 300 gets two zero readings and becomes the newest row; its chart
		// still keeps both samples.
		serverTime.addAndGet(Duration.ofHours(1).toMillis());
		report("300", 0);
		report("300", 0);
		TiWenJiLuActivity records = openRecords();
		tapRow(list(records), 0);
		TiWenJiLuGraphicActivity chart = open(records, TiWenJiLuGraphicActivity.class);

		assertEquals(2, ((List<?>) field(chart.findViewById(R.id.idThermometerGraphic), "samplingData")).size());
	}

	@Test
	public void chartsTheLastDays() throws Exception {
		TiWenJiLuActivity records = openRecords();
		records.findViewById(R.id.type_1day).performClick();
		tapRow(list(records), 0);
		TiWenJiLuGraphicActivity chart = open(records, TiWenJiLuGraphicActivity.class);

		TiWenJiLuDaysGraphicView graphic = (TiWenJiLuDaysGraphicView) chart.findViewById(R.id.idThermometerGraphic);
		// The three reports and the tail that stretches the chart over the day.
		assertEquals(4, ((List<?>) field(graphic, "samplingData")).size());
		assertTrue(((String) field(graphic, "dateSectionHint")).matches("\\d{4}-\\d\\d-\\d\\d"));

		// Laid out again after the data came, the 540 px beside the ruler still span the day.
		graphic.layout(0, 0, 600, 400);
		// Searching by x: 1 px lands on the first report and 539 px, the end of the 540 px span,
		// on the third (index 2).
		assertEquals(0, graphic.binarySearchIndex(1));
		assertEquals(2, graphic.binarySearchIndex(539));

		// Pinching to two screens at x 100 keeps the time under x 100 there.
		Method onScaling = TiWenJiLuDaysGraphicView.class.getDeclaredMethod("onScaling", float.class, float.class, float.class);
		onScaling.setAccessible(true);
		onScaling.invoke(graphic, 100f, 0f, 2f);
		// At scale 2 the time under x 100 moves to 200, so an offset of 100 brings it back under x
		// 100.
		assertEquals(100f, (Float) field(graphic, "xOffsetDistance"), 0.01f);
	}
}
