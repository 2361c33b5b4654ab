/*
 * Converts a JSON array of user records into User objects carrying a distance, the age of the last
 * upload and gallery image URLs, and usersToJson writes such a list back in the same key layout.
 * parseUsers reads the device location from AppConfig and adds avatar cache keys to
 * AppConfig.avatarQueue as it goes. Times are yyyy-MM-dd HH:mm:ss text in JSON but seconds elapsed
 * before now in User.uploadTime, so both directions depend on the clock at call time. Parsing
 * failures return an empty list, and serialization failures return an empty string.
 */
package com.tellevo.parser;

import android.util.Log;

import com.tellevo.AppConfig;
import com.tellevo.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundUtil {
	
	/**
	 * Needs the same keys as the other user parsers plus works and a parseable reg_time or
	 * uploadtime; authorized is optional but must be numeric text. A failure on any one element
	 * empties the whole result.
	 */
	public static ArrayList<User> parseUsers(String data){
		ArrayList<User> users = new ArrayList<User>();
    	try {
    		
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
				
				if ( objectJSON.has("authorized")){
					// getString returns a JSON number as text too, so Integer.valueOf accepts
					// either form; non-numeric text throws and empties the list.
					user.authorized = Integer.valueOf( objectJSON.getString("authorized") );
				}
				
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
					user.avatarPath = objectJSON.getString("avatar_path").replace("*", "64");
					user.avatarUpTime = "";
				}
				
				// Timestamps are parsed in the device's default time zone, and uploadTime is the
				// age in seconds: an upload 90 seconds before now gives 90.
				SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				long currentTime = new Date( System.currentTimeMillis()).getTime();
				if ( objectJSON.has("uploadtime")){
					String timestamp = objectJSON.getString("uploadtime");
					
					// A missing or empty uploadtime, or the literal text "null", falls back to
					// reg_time, which is then required.
					if ( timestamp == null || timestamp.equals("null") || timestamp.equals("")){
						long regTime = formatter.parse( objectJSON.getString("reg_time") ).getTime();
						user.uploadTime = (int) ((currentTime - regTime)/1000);
					}else{
						long uploadTime = formatter.parse( timestamp ).getTime();
						user.uploadTime = (int) ((currentTime - uploadTime)/1000);
					}
				}else{
					long regTime = formatter.parse( objectJSON.getString("reg_time") ).getTime();
					user.uploadTime = (int) ((currentTime - regTime)/1000);
				}

				user.longitude = objectJSON.getDouble("longitude") / 1000000;
				user.latitude = objectJSON.getDouble("latitude") / 1000000;
				user.fetchedAt = updateTime;
				
				// works is a comma-separated list of image URL templates; "" and "null" leave
				// worksSmall and worksLarge unassigned here.
				user.works = objectJSON.getString("works");
				if ( !user.works.equals("") && !user.works.equals("null")){
					String[] gallery = null;
					if ( user.works.contains(",")){
						gallery = user.works.split(",");
					}else{
						gallery = new String[]{user.works};
					}
					if ( gallery != null){
						user.worksSmall = new String[ gallery.length];
						user.worksLarge = new String[ gallery.length];
						
						// Each entry yields two URLs from the same template, * becoming 1 for the
						// small image and t2 for the large one, so both arrays share index
						// positions.
						for ( int j=0; j<gallery.length; ++j){
							user.worksSmall[j] = gallery[j].replace("*", "1");
							user.worksLarge[j] = gallery[j].replace("*", "t2");
						}
					}
				}
				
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
					AppConfig.avatarQueue.put( StringUtil.toCacheKey(user.avatarPath), user.avatarUpTime);
				}
				
    		}
    		
    	} catch (Exception e) {
    		Log.i("888", "FoundUtil 474 e = " + e);
    		users = new ArrayList<User>();
		}
        return users;
	}
	
	/**
	 * Writes the fields parseUsers reads back; worksSmall and worksLarge are not stored because
	 * parseUsers rebuilds them from works. Any exception, such as a null list, yields "".
	 */
	public static String usersToJson( ArrayList<User> userList ){
		String data = "";
		try{
			JSONArray userAry = new JSONArray();
			JSONObject userJson = null;
			User user = null;
			for ( int i=0; i<userList.size(); ++i){
				userJson = new JSONObject();
				user = userList.get(i);
				
				userJson.put("user_id", user.userId);
				userJson.put("user_name", user.userName);
				userJson.put("user_type", user.userType);
				userJson.put("sex", user.sex);
				userJson.put("avatar_path", user.avatarPath);
				userJson.put("user_desc", user.desc);
				userJson.put("avatar_uptime", user.avatarUpTime);
				// Multiplying by one million restores the scaled form, e.g. 116.397128 goes back
				// to about 116397128, written as a double.
				userJson.put("longitude", user.longitude * 1000000);
				userJson.put("latitude", user.latitude * 1000000);
				userJson.put("user_city", user.city);
				userJson.put("school", user.school);
				userJson.put("works", user.works);
				userJson.put("authorized", user.authorized);
				
				SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				long currentTime = new Date( System.currentTimeMillis()).getTime();
				// The 1000L makes the product a long; in int, ages above 2147483 seconds (about
				// 24.8 days) would overflow. Subtracting from now turns the age back into an
				// absolute time, so a later parseUsers sees an age grown by the time passed.
				long timestamp = user.uploadTime * 1000L;
				long time = currentTime - timestamp;
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis( time );
				
				userJson.put("uploadtime", formatter.format(cal.getTime()));
					
				userAry.put(i, userJson);
			}
			
			data = userAry.toString();
		}catch(Exception e){
			
		}
		
		return data;
	}
		
}
