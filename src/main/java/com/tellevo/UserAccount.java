package com.tellevo;

import com.tellevo.model.Work;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.FileUtil;
import com.tellevo.parser.Logger;

/**
 * 
 * 保存当前登录会话冲输入到的数据，用于传递数据
 * 
 */
public class UserAccount {
	public boolean dirty = false;
	public Work user = new Work();

	public void reset() {
		user = new Work();
	}

	/**
	 * Valid only with a positive id and a non-null description.
	 */
	public boolean isValid() {
		return user.id > 0 && user.description != null;
	}

	public boolean hasSession() {
		return !AppConfig.userSession.getToken().equals("");
	}

	/**
	 * Nothing is written unless currentUser is set; the data goes to userinfo.dat in the avatar
	 * directory.
	 */
	public void save() {
		if (AppConfig.currentUser != null) {
			String json = FileCache.serialize(user);
			Logger.getInstance().log(
					"AppAccount 44 保存文件 = " + json
							+ "  AccountUtil.getCurrAccountDir() == "
							+ AvatarUtils.getAvatarDir());
			FileUtil.writeBytes(AvatarUtils.getAvatarDir() +
					"userinfo.dat", json.getBytes());
		}
	}

	/**
	 * Returns false and keeps the current user when there is no current user or the file
	 * cannot be read.
	 */
	public boolean load() {
		if (AppConfig.currentUser != null) {

			byte[] data = FileUtil.readBytes(AvatarUtils.getAvatarDir() +
					"userinfo.dat");
			if (data != null) {
				user = FileCache.deserialize(new String(data));
				return true;
			}
		}
		return false;
	}
}
