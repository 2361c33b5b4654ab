/*
 * Drives the work set, question bank and university screens against the seeded server. It checks
 * row texts, cover images taken from AppConfig.imageCache, paging, type filters and what tapping a
 * row starts. The static helpers come from ActivitiesTest (enter, list, rows, row, layout, shown,
 * pullUp, reseed, entries) and are combined with waitFor and next from the base class. post
 * changes server state over plain HTTP without going through the UI.
 */
package com.tellevo;

import static com.tellevo.ActivitiesTest.enter;
import static com.tellevo.ActivitiesTest.entries;
import static com.tellevo.ActivitiesTest.layout;
import static com.tellevo.ActivitiesTest.list;
import static com.tellevo.ActivitiesTest.main;
import static com.tellevo.ActivitiesTest.pullUp;
import static com.tellevo.ActivitiesTest.row;
import static com.tellevo.ActivitiesTest.rows;
import static com.tellevo.ActivitiesTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevo.model.AccountInfo;
import com.tellevo.model.Event;
import com.tellevo.parser.StringUtil;
import com.tellevo.service.BasedataService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 4-6: work sets, the question bank, universities. */
public class BooksAndExamsTest extends AppTestBase {

	/**
	 * Sends the form as the request body and returns the reply body. Setting doOutput and writing
	 * to the stream makes HttpURLConnection send a POST, and getInputStream throws IOException
	 * when the status is 400 or higher.
	 */
	static String post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.serverUrl + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Taps the button inside the type grid cell at that position; the cell must already be laid
	 * out, or getChildAt returns null.
	 */
	static void tapType(WorkSetActivity sets, int position) {
		((GridView) sets.findViewById(R.id.grid)).getChildAt(position).findViewById(R.id.btn).performClick();
	}

	/**
	 * Takes the next started intent, asserts it targets the given class and returns it for extra
	 * checks; it throws NullPointerException if nothing was started.
	 */
	static Intent started(android.app.Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void workSetsListByTypeWithCoversAndASetShowsItsPhotosRecordingAView() throws Exception {
		// startServer does not reset this static, so it is cleared here so the types are not taken
		// from an earlier test.
		AppConfig.bookTypes = null;
		// Logs in as user 2 straight through the API and comments on book 2, so that book's row
		// later shows the count 1 while the others show the label.
		String token = new JSONObject(post("user/login", "mobile=13800000002&pass=123456")).getJSONObject("i").getString("token");
		post("book/add_book_comment", "book_id=2&rid=0&comment=nice&token=" + token);
		MainActivity main = main();
		WorkSetActivity sets = enter(main, R.id.ll_work);
		ListView list = list(sets, R.id.work_list);
		// The seed holds three books for the unfiltered list.
		waitFor(() -> rows(list) == 3);
		String cover = StringUtil.toCacheKey("img/seed-gray_t1.jpg");
		waitFor(() -> AppConfig.imageCache.contains(cover));
		// The short idle lets the cached cover reach the row's image view; layout then measures
		// the list so its rows exist as children.
		idleFor(100);
		layout(sets);
		assertEquals(asList("石膏像素描精选", "编著：王平", "出版社：人民美术出版社", "40人浏览", "留言"), texts(row(list, 0)));
		assertSame(AppConfig.imageCache.get(cover), shown(row(list, 0), R.id.event_img));
		// With the seed's types the grid needs no expand arrow; the next test adds two types and
		// the arrow shows four cells out of six.
		assertEquals(View.GONE, sets.findViewById(R.id.down).getVisibility());

		// The type in cell 2 holds only book 2, which the seed gives 25 views and which now has
		// the comment posted above.
		tapType(sets, 2);
		waitFor(() -> rows(list) == 1);
		layout(sets);
		assertEquals(asList("静物色彩范画", "编著：李明", "出版社：湖南美术出版社", "25人浏览", "1"), texts(row(list, 0)));
		// The id is spelled ll_commetn in the layout, and the comments screen gets the type
		// "workSet" and the book id as extras.
		row(list, 0).findViewById(R.id.ll_commetn).performClick();
		Intent comments = started(sets, WorkCommentActivity.class);
		assertEquals("workSet", comments.getStringExtra("type"));
		assertEquals("2", comments.getStringExtra("id"));

		// Opening the book starts WorkViewPager at photo 1 of 2, and the server's view count for
		// book 2 goes from 25 to 26.
		row(list, 0).performClick();
		WorkViewPager pager = next(sets);
		assertTrue(texts(pager.getWindow().getDecorView()).containsAll(asList("静物色彩范画", "1", "/2")));
		waitFor(() -> server.store().book("2").views == 26);
		ImageView photo = (ImageView) pager.findViewById(R.id.photo_view);
		waitFor(() -> photo.getDrawable() != null);
		assertSame(AppConfig.imageCache.get(StringUtil.toCacheKey("img/seed-orange_t2.jpg")), shown(pager.getWindow().getDecorView(), R.id.photo_view));
		assertEquals(View.GONE, pager.findViewById(R.id.progress_bar).getVisibility());
		layout(pager);
		ViewPager photos = (ViewPager) pager.findViewById(R.id.img_vp);
		// setCurrentItem scrolls with an animation, so the loop idles and calls computeScroll
		// until the page number reads 2.
		photos.setCurrentItem(1);
		TextView number = (TextView) pager.findViewById(R.id.txt_number);
		waitFor(() -> {
			idleFor(100);
			photos.computeScroll();
			return number.getText().toString().equals("2");
		});
		String second = StringUtil.toCacheKey("img/seed-red_t2.jpg");
		waitFor(() -> AppConfig.imageCache.contains(second));
		idleFor(100);
		// Pages are tagged with their cache key, which lets findViewWithTag find the second
		// photo's image view.
		ImageView page2 = (ImageView) pager.findViewById(R.id.img_vp).findViewWithTag(second);
		assertSame(AppConfig.imageCache.get(second), ((BitmapDrawable) page2.getDrawable()).getBitmap());

		tapType(sets, 3);
		// List position 0 is a header, so the first book is at position 1; the loops below also
		// start at 1.
		waitFor(() -> rows(list) == 1 && ((Event) list.getItemAtPosition(1)).id.equals("3"));
		layout(sets);
		// Book 3 has no photos, so tapping it only shows a toast and starts no activity.
		row(list, 0).performClick();
		assertEquals("没有作品···", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sets).getNextStartedActivity());

		click(sets, R.id.back_btn);
		// After going back and entering again, the first grid cell is drawn as selected, with
		// white text.
		WorkSetActivity again = enter(main, R.id.ll_work);
		layout(again);
		Button all = (Button) ((GridView) again.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.btn);
		assertEquals(again.getResources().getColor(R.color.white), all.getCurrentTextColor());
	}

	@Test
	public void workSetsPageAndTheArrowShowsAllTypes() throws Exception {
		// Reseeds ten generated books and two more types; after reseeding, the first page shows 10
		// rows and a pull loads 3 more, for 13.
		ActivitiesTest.reseed(this, "books", entries("{\"id\": \"%d\", \"book_cat_id\": \"1\", \"book_name\": \"画集%1$d\", \"pics\": []}", 10),
				"book_types", "{\"type_id\": \"4\", \"type_name\": \"水彩\"}, {\"type_id\": \"5\", \"type_name\": \"国画\"},");
		AppConfig.bookTypes = null;
		Robolectric.buildService(BasedataService.class).create().startCommand(0, 1);
		waitFor(() -> AppConfig.bookTypes != null);
		WorkSetActivity sets = enter(main(), R.id.ll_work);
		ListView list = list(sets, R.id.work_list);
		waitFor(() -> rows(list) == 10);
		pullUp(sets, R.id.work_list);
		waitFor(() -> rows(list) == 13);
		HashSet<String> ids = new HashSet<String>();
		for (int i = 1; i <= 13; i++) {
			ids.add(((Event) list.getItemAtPosition(i)).id);
		}
		// Thirteen distinct ids prove the second page repeated nothing from the first.
		assertEquals(13, ids.size());

		GridView grid = (GridView) sets.findViewById(R.id.grid);
		// Four cells show folded; the arrow unfolds all six.
		assertEquals(4, grid.getAdapter().getCount());
		click(sets, R.id.down);
		layout(sets);
		assertEquals(6, grid.getAdapter().getCount());
		// Cell 5 lists only the seeded book named in the assertion, and after the reseed the type
		// in cell 2 holds no books at all.
		tapType(sets, 5);
		waitFor(() -> rows(list) == 1 && ((Event) list.getItemAtPosition(1)).name.equals("速写入门"));
		tapType(sets, 2);
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void aFailedWorkSetPageEndsThePullAndTheNextPullLoadsIt() throws Exception {
		ActivitiesTest.reseed(this, "books", entries("{\"id\": \"%d\", \"book_cat_id\": \"1\", \"book_name\": \"画集%1$d\", \"pics\": []}", 10));
		WorkSetActivity sets = enter(main(), R.id.ll_work);
		ListView list = list(sets, R.id.work_list);
		waitFor(() -> rows(list) == 10);
		String url = AppConfig.serverUrl;
		// Every request now goes to a path the server does not serve.
		AppConfig.serverUrl = url + "gone/"; // the server answers 404
		pullUp(sets, R.id.work_list);
		// The failed page must still end the refresh; otherwise the second pull could not start.
		waitFor(() -> !sets.pullList.isRefreshing());
		AppConfig.serverUrl = url;
		// With the URL restored, the same page loads again and brings the list to 13 rows.
		pullUp(sets, R.id.work_list);
		waitFor(() -> rows(list) == 13);
	}

	@Test
	public void questionBankListsExamsAndCitiesAndOpensCommentsAndUniversities() {
		QuestionBankActivity bank = enter(main(), R.id.squestion);
		ListView list = list(bank, R.id.list_view);
		// The seed has three exams, and row 0 shows its picture from the image cache.
		waitFor(() -> rows(list) == 3);
		String pic = StringUtil.toCacheKey("img/seed-blue_t1.jpg");
		waitFor(() -> AppConfig.imageCache.contains(pic));
		idleFor(100);
		layout(bank);
		assertEquals(asList("2014 北京市美术联考", "120人浏览", "查看"), texts(row(list, 0)));
		assertSame(AppConfig.imageCache.get(pic), shown(row(list, 0), R.id.img));
		// The look-up button of exam row 1 opens comments with the type "examination", the exam id
		// and its name.
		row(list, 1).findViewById(R.id.look_up).performClick();
		Intent exam = started(bank, WorkCommentActivity.class);
		assertEquals(asList("examination", "2", "2014 中央美术学院校考"),
				asList(exam.getStringExtra("type"), exam.getStringExtra("id"), exam.getStringExtra("name")));

		// the cities are shown also when their tab is tapped while the exams load again
		synchronized (server.store()) {
			// Both taps run while this thread holds the store's monitor, so server code that
			// synchronizes on the store waits until the block ends.
			click(bank, R.id.txt_examination);
			idleFor(100);
			click(bank, R.id.txt_university);
		}
		ListView cities = (ListView) bank.findViewById(R.id.lv);
		waitFor(() -> cities.getAdapter() != null);
		layout(bank);
		assertEquals(asList("北京", "上海", "杭州"), texts(cities));
		// Tapping the first city opens UniversityActivity, whose title names that city and which
		// lists two schools.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		UniversityActivity schools = next(bank);
		assertTrue(texts(schools.getWindow().getDecorView()).contains("北京校考"));
		ListView schoolList = list(schools, R.id.list_view);
		waitFor(() -> rows(schoolList) == 2);
		String schoolPic = StringUtil.toCacheKey("img/seed-red_t1.jpg");
		waitFor(() -> AppConfig.imageCache.contains(schoolPic));
		idleFor(100);
		layout(schools);
		assertSame(AppConfig.imageCache.get(schoolPic), shown(row(schoolList, 0), R.id.img));
		// Tapping a school opens its comments with the type "university", the school id and its
		// name.
		row(schoolList, 0).performClick();
		Intent school = started(schools, WorkCommentActivity.class);
		assertEquals(asList("university", "1", "中央美术学院"),
				asList(school.getStringExtra("type"), school.getStringExtra("id"), school.getStringExtra("name")));
	}

	@Test
	public void examsAndSchoolsPageWithoutRepeating() throws Exception {
		// Ten generated exams and ten schools at one location; exams page from 10 to 13 rows and
		// schools from 10 to 12.
		ActivitiesTest.reseed(this, "exams", entries("{\"id\": \"%d\", \"exam_name\": \"考试%1$d\"}", 10),
				"schools", entries("{\"id\": \"%d\", \"location_id\": \"110000\", \"school_name\": \"学院%1$d\"}", 10));
		QuestionBankActivity bank = enter(main(), R.id.squestion);
		ListView list = list(bank, R.id.list_view);
		waitFor(() -> rows(list) == 10);
		pullUp(bank, R.id.list_view);
		waitFor(() -> rows(list) == 13);

		click(bank, R.id.txt_university);
		ListView cities = (ListView) bank.findViewById(R.id.lv);
		waitFor(() -> cities.getAdapter() != null);
		// Only position 0 is given; no row view is passed.
		cities.performItemClick(null, 0, 0);
		UniversityActivity schools = next(bank);
		ListView schoolList = list(schools, R.id.list_view);
		waitFor(() -> rows(schoolList) == 10);
		pullUp(schools, R.id.list_view);
		waitFor(() -> rows(schoolList) == 12);
		HashSet<String> names = new HashSet<String>();
		for (int i = 1; i <= 12; i++) {
			// School rows are AccountInfo items and their token field is the distinct key; 12
			// distinct values mean that no page repeated a school.
			names.add(((AccountInfo) schoolList.getItemAtPosition(i)).token);
		}
		assertEquals(12, names.size());
	}
}
