/*
 * Turns server JSON arrays into lists of ActivityItem, User and PrizeUser objects, and turns
 * activity lists back into JSON. parseActivities caches the raw response in a file, then hands the
 * array to toActivities, which splits each epoch-seconds time into an HH:mm string and an MM-dd
 * string with formatHourMinute and formatMonthDay; activitiesToJson reverses that through
 * toTimestamp. The two user parsers share AppConfig state: they read the device coordinates to
 * compute distances and add avatar cache keys to AppConfig.avatarQueue. parseActivities,
 * parseUsers and parsePrizeUsers return an empty list on any exception, and activitiesToJson
 * returns an empty string.
 */
package com.tellevo.parser;

import android.annotation.SuppressLint;
import android.util.Log;

import com.tellevo.AppConfig;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUtil {

	/**
	 * The response is cached only when it is non-empty, AppConfig.currentUser is set and
	 * StringUtil.isErrorResponse does not flag it. Parsing is tried whether or not the cache step
	 * ran, so the returned list does not depend on the caching outcome.
	 */
	public static ArrayList<ActivityItem> parseActivities(String data){
		ArrayList<ActivityItem> activityList = new ArrayList<ActivityItem>();
		Log.i("888", "EventUtil 27 data = " + data);

		if ( data == null || data.equals("") || AppConfig.currentUser == null){
			
		}else if ( !StringUtil.isErrorResponse(data)){
			// The cached text is the unparsed response, so it keeps the server's field names and
			// seconds timestamps, not the formatted values held by ActivityItem.
			String outputFile = AvatarUtils.getAvatarDir() + "user_activity.dat";
			FileUtil.writeBytes(outputFile, data.getBytes());
		}

		// Null or empty data makes the JSONArray constructor throw, and a missing key or
		// non-numeric time inside toActivities throws too; every such case lands in the catch and
		// yields an empty list.
		try {
			activityList = toActivities(new JSONArray(data));
		} catch (Exception e) {
			e.printStackTrace();
			activityList = new ArrayList<ActivityItem>();
		}
		return activityList;
	}

	/**
	 * Every key read here is required: one missing key makes getString throw JSONException and the
	 * whole array is rejected, not just that element. Elements must be JSON objects, or the cast
	 * fails. acbegin and acend each feed two fields, a time and a month-day, so the year is
	 * dropped here.
	 */
	public static ArrayList<ActivityItem> toActivities(JSONArray jsonAry) throws JSONException {
		ArrayList<ActivityItem> activityList = new ArrayList<ActivityItem>();
			for ( int i=0; i < jsonAry.length(); ++i){
				JSONObject activityObj = (JSONObject) jsonAry.get(i);
				ActivityItem activity = new ActivityItem();
				
				activity.id = activityObj.getString("id");
				activity.name = activityObj.getString("activity_name");
				activity.otherUrl = activityObj.getString("otherurl");
				// The * in the poster URL template is filled with t1; activitiesToJson writes this
				// filled URL back, not the template.
				activity.imageUrl = activityObj.getString("haibaourl").replace("*", "t1");
				activity.address = activityObj.getString("address");
				activity.beginTime = formatHourMinute( activityObj.getString("acbegin"));
				activity.beginDate = formatMonthDay( activityObj.getString("acbegin"));
				activity.endTime = formatHourMinute( activityObj.getString("acend"));
				activity.endDate = formatMonthDay( activityObj.getString("acend"));
				activity.price = activityObj.getString("price");
				
				activity.viewCounts = activityObj.getString("viewCounts");

				activityList.add(activity);
			}
		return activityList;
	}
	
	/**
	 * Mirrors the keys toActivities reads, so its output has the same shape as a server response.
	 * Any exception, such as a null list, leaves the result as the empty string.
	 */
	public static String activitiesToJson( ArrayList<ActivityItem> activityList ){
		String data = "";
		try{
			JSONArray activityJsonAry = new JSONArray();
			JSONObject activityJson = null;
			ActivityItem activity = null;
			
			for ( int i=0; i<activityList.size(); ++i){
				activity = activityList.get(i);
				activityJson = new JSONObject();
				
				activityJson.put("id", activity.id);
				activityJson.put("activity_name", activity.name);
				activityJson.put("otherurl", activity.otherUrl);
				activityJson.put("haibaourl", activity.imageUrl);
				activityJson.put("address", activity.address);
				activityJson.put("price", activity.price);
				activityJson.put("viewCounts", activity.viewCounts);
				
				// toTimestamp returns seconds, as the server sends them, or "" when they cannot be parsed.
				activityJson.put("acbegin", toTimestamp( activity.beginDate, activity.beginTime));
				activityJson.put("acend", toTimestamp( activity.endDate, activity.endTime));
				// Writing at index i, counting up from 0, appends in order, so array positions
				// match list positions.
				activityJsonAry.put(i, activityJson);
			}
			data = activityJsonAry.toString();
		}catch(Exception e){
			
		}
		return data;
	}

	 /**
	  * Appending "000" to the seconds string multiplies it by 1000 as text, so "90" becomes 90000
	  * ms, formatted as HH:mm in the device's default time zone. A non-numeric or null argument
	  * ("null000") makes Long.valueOf throw NumberFormatException, which is unchecked and passes
	  * up to the caller.
	  */
	 @SuppressLint("SimpleDateFormat")
	public static String formatHourMinute(String timestamp){
	    	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	    	Date date = new Date ( Long.valueOf( timestamp + "000") );
	    	return format.format(date);
	    }
	    
	    /**
	     * Same seconds-to-milliseconds step as formatHourMinute, but only month and day are kept,
	     * so toTimestamp has to supply a year when converting back.
	     */
	    @SuppressLint("SimpleDateFormat")
		public static String formatMonthDay(String timestamp){
	    	SimpleDateFormat format = new SimpleDateFormat("MM-dd");
	    	Date date = new Date ( Long.valueOf( timestamp + "000") );
	    	return format.format(date);
	    }
	    
	    /**
	     * Rebuilds a full yyyy-MM-dd HH:mm string by prefixing the year of the current clock: date
	     * "03-15" and time "08:30" are parsed as "<current year>-03-15 08:30" in the default time
	     * zone, and epoch seconds are returned as a string. Text that does not match, including a
	     * null part, is logged and yields "".
	     */
	    @SuppressLint("SimpleDateFormat")
		public static String toTimestamp( String date, String time){
	    	long currentTime = System.currentTimeMillis();
	    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	SimpleDateFormat format2 = new SimpleDateFormat("yyyy");
	    	String dateTime = "";
	    	
	    	try {
	    		Date mDate = format.parse( format2.format( new Date (currentTime)) +"-"+date+ " "+ time );
	    		// The parsed value holds whole minutes, so dividing by 1000 loses nothing.
	    		dateTime = String.valueOf( mDate.getTime() / 1000 );
	    	} catch (ParseException e) {
	    		Log.e("888", "120 e = " + e);
				e.printStackTrace();
			}
	    	return dateTime;
	    }
	    
	    /**
	     * Builds one User per element. The keys user_id (as an int), user_name, school, user_type,
	     * sex, user_desc, avatar_path, longitude and latitude are required. One missing key or bad
	     * element throws, and the whole result becomes an empty list.
	     */
	    @SuppressLint("SimpleDateFormat")
		public static ArrayList<User> parseUsers(String data){
	    	ArrayList<User> users = new ArrayList<User>();
	    	try {
	    		
	    		// The device position in AppConfig counts as known only when both coordinates
	    		// exceed 0.01 in absolute value. It is read once for the whole array.
	    		boolean hasLocation = 
	    				Math.abs(AppConfig.myLongitude) > 0.01 && Math.abs(AppConfig.myLatitude) > 0.01;
	    		
	    		JSONArray jsonAry = new JSONArray(data);
	    		
	    		for ( int i=0; i < jsonAry.length(); ++i){
	    			Date updateTime = new Date();
	    			JSONObject objectJSON = (JSONObject) jsonAry.get(i);
	    			User user = new User();
	    			
					user.userId = objectJSON.getInt("user_id");
					user.userName = objectJSON.getString("user_name");
					user.school = objectJSON.getString("school");
					user.userType = objectJSON.getString("user_type");
					user.sex = objectJSON.getString("sex");
					user.desc = objectJSON.getString("user_desc");
					// user_city is optional; a comma-separated value keeps only what
					// StringUtil.firstSegment returns, and an absent key leaves city as User sets
					// it.
					if ( objectJSON.has("user_city")){
						if ( objectJSON.getString("user_city").contains(",")){
							user.city = StringUtil.firstSegment( objectJSON.getString("user_city"));
						}else{
							user.city = objectJSON.getString("user_city");
						}
					}
					
					if ( objectJSON.getString("avatar_path") == null ||
							objectJSON.getString("avatar_path").equals("")){
						user.avatarPath = "";
						user.avatarUpTime = "";
					}else{
						// The * in the avatar template is filled with 64; avatarUpTime is "" on
						// both branches.
						user.avatarPath = objectJSON.getString("avatar_path").replace("*", "64");
						user.avatarUpTime = "";
					}
					
	
					// Coordinates arrive scaled by one million, e.g. 116397128 becomes 116.397128.
					user.longitude = objectJSON.getDouble("longitude") / 1000000;
					user.latitude = objectJSON.getDouble("latitude") / 1000000;
					user.fetchedAt = updateTime;
					
					// A distance is computed only when this user's coordinates and the device's
					// both pass the 0.01 test; otherwise hasDistance false marks distance as not
					// set.
					if (	Math.abs(user.longitude)  > 0.01&&
							Math.abs(user.latitude)  > 0.01&&
							hasLocation ){
						user.distance = GeoUtil.calculateDistance( 
								AppConfig.myLatitude, AppConfig.myLongitude, 
								user.latitude, user.longitude);
							user.hasDistance = true;
					}else{
						user.hasDistance = false;
					}
	
					users.add(user);
					
					// start initiate avatar of this user
					if ( !user.avatarPath.equals("")){
						// Avatar keys go into the shared AppConfig.avatarQueue, keyed by
						// StringUtil.toCacheKey of the filled path. Keys queued before a later
						// element fails stay queued even though the returned list is emptied.
						AppConfig.avatarQueue.put( StringUtil.toCacheKey(user.avatarPath), user.avatarUpTime);
					}
	    		}
	    		
	    	} catch (Exception e) {
	    		Log.i("888", "EventUtil 209 e = " + e);
	    		users = new ArrayList<User>();
			}
	        return users;
	    }
	    
		/**
		 * Same steps and failure rule as parseUsers, but it produces PrizeUser objects that also
		 * carry the optional prize key, and it queues avatars in the same AppConfig.avatarQueue.
		 */
		public static ArrayList<PrizeUser> parsePrizeUsers(String data){
	    	ArrayList<PrizeUser> users = new ArrayList<PrizeUser>();
	    	try {
	    		boolean hasLocation = 
	    				Math.abs(AppConfig.myLongitude) > 0.01 && Math.abs(AppConfig.myLatitude) > 0.01;
	    		
	    		JSONArray jsonAry = new JSONArray(data);
	    		
	    		for ( int i=0; i < jsonAry.length(); ++i){
	    			Date updateTime = new Date();
	    			JSONObject objectJSON = (JSONObject) jsonAry.get(i);
	    			PrizeUser prizeUser = new PrizeUser();
	    			
	    			prizeUser.userId = objectJSON.getInt("user_id");
	    			prizeUser.userName = objectJSON.getString("user_name");
	    			prizeUser.school = objectJSON.getString("school");
	    			prizeUser.userType = objectJSON.getString("user_type");
	    			prizeUser.sex = objectJSON.getString("sex");
	    			prizeUser.desc = objectJSON.getString("user_desc");
	    			// When prize is absent, the field keeps the value PrizeUser starts with.
	    			if ( objectJSON.has("prize")){
	    				prizeUser.prize = objectJSON.getString("prize");
	    			}
	    			if ( objectJSON.has("user_city")){
	    				if ( objectJSON.getString("user_city").contains(",")){
	    					prizeUser.city = StringUtil.firstSegment( objectJSON.getString("user_city"));
	    				}else{
	    					prizeUser.city = objectJSON.getString("user_city");
	    				}
	    			}
	    			
	    			if ( objectJSON.getString("avatar_path") == null ||
	    					objectJSON.getString("avatar_path").equals("")){
						prizeUser.avatarPath = "";
						prizeUser.avatarUpTime = "";
					}else{
						prizeUser.avatarPath = objectJSON.getString("avatar_path").replace("*", "64");
						prizeUser.avatarUpTime = "";
					}
					
	
					prizeUser.longitude = objectJSON.getDouble("longitude") / 1000000;
	    			prizeUser.latitude = objectJSON.getDouble("latitude") / 1000000;
	    			prizeUser.fetchedAt = updateTime;
					
					if (	Math.abs(prizeUser.longitude)  > 0.01&&
							Math.abs(prizeUser.latitude)  > 0.01&&
							hasLocation ){
						prizeUser.distance = GeoUtil.calculateDistance( AppConfig.myLatitude, AppConfig.myLongitude, prizeUser.latitude, prizeUser.longitude);
							prizeUser.hasDistance = true;
					}else{
						prizeUser.hasDistance = false;
					}
	
					users.add(prizeUser);
					
					// start initiate avatar of this prizeUser
					if ( !prizeUser.avatarPath.equals("")){
						AppConfig.avatarQueue.put( StringUtil.toCacheKey(prizeUser.avatarPath), prizeUser.avatarUpTime);
					}
	    		}
	    		
	    	} catch (Exception e) {
	    		Log.i("888", "EventUtil 209 e = " + e);
	    		users = new ArrayList<PrizeUser>();
			}
	        return users;
	    }
	    
	    
}
