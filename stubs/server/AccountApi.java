// Stand-in for the backend server (accounts and the farmer's own data): sign-in, guest identities,
// phone accounts with SMS codes, third-party links, profile, head picture, password, my farm,
// feedback, weather, app release and the share code.
package server;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi {

	// ---- answers shared by sign-in and login

	static Map<String, Object> userInfo(Store.User u) {
		return Json.obj("uuid", u.uuid, "name", u.name, "location", u.location, "headImg", u.headImg,
				"deviceNo", u.deviceNo, "phoneNo", u.phoneNo, "grade", u.grade,
				"imAccount", u.imAccount, "imPassword", u.imPassword);
	}

	static List<Object> farmInfo(Store.User u) {
		List<Object> out = new ArrayList<Object>();
		for (String[] f : u.farm) {
			Store.Specie s = Store.speciesById.get(f[0]);
			out.add(Json.obj("specieId", f[0], "specie", s != null ? s.name : "", "quantity", f[1]));
		}
		return out;
	}

	static Map<String, Object> loginData(Store.User u) {
		return Json.obj("useEncrypt", 0, "userInfo", userInfo(u), "token", u.token, "myFarmInfo", farmInfo(u));
	}

	static List<Object> tree(List<Store.Group> groups) {
		List<Object> out = new ArrayList<Object>();
		for (Store.Group g : groups) {
			List<Object> sub = new ArrayList<Object>();
			for (Store.Specie s : g.species)
				sub.add(Json.obj("id", s.id, "name", s.name));
			out.add(Json.obj("id", g.id, "name", g.name, "subList", sub));
		}
		return out;
	}

	/** Group name -> JSON array text of the question types of that group's root. */
	static String questionTypes() {
		Map<String, Object> m = GrowServer.map();
		List<Store.Group> all = new ArrayList<Store.Group>(Store.plants);
		all.addAll(Store.animals);
		for (Store.Group g : all) {
			List<Object> types = new ArrayList<Object>();
			for (Store.QType t : Store.qtypes)
				if (t.roots.contains(g.root))
					types.add(Json.obj("id", t.id, "name", t.name));
			m.put(g.name, Json.write(types));
		}
		return Json.write(m);
	}

	static Map<String, Object> release() {
		Map<String, Object> r = Store.release;
		return Json.obj("id", r.get("id"), "currentVersionInside", String.valueOf(r.get("versionCode")),
				"releaseDate", r.get("releaseDate"),
				"downloadURL", Store.BASE + "/files/release/" + Paths.get((String) r.get("file")).getFileName(),
				"currentVersionOutside", r.get("versionName"), "forceUpdate", String.valueOf(r.get("forceUpdate")),
				"updateDesc", r.get("content"));
	}

	// ---- /v1/sign/farmer

	static String signIn(GrowServer.Req r) {
		String uuid = r.get("uuid"), deviceNo = r.get("deviceNo");
		Store.User u;
		if (uuid.isEmpty()) {
			u = Store.guestByDevice.get(deviceNo);
			if (u == null || deviceNo.isEmpty()) {
				u = Store.newUser(deviceNo);
				if (!deviceNo.isEmpty())
					Store.guestByDevice.put(deviceNo, u);
			}
		} else {
			u = Store.users.get(uuid);
			if (u == null || !u.token.equals(r.get("token")))
				return GrowServer.fail(102, "登录已失效，请重新登录");
			if (!deviceNo.isEmpty())
				u.deviceNo = deviceNo;
		}
		List<Object> mine = new ArrayList<Object>();
		for (String[] f : u.farm) {
			Store.Specie s = Store.speciesById.get(f[0]);
			if (s != null)
				mine.add(Json.obj("specieId", s.id, "specie", s.name, "type_id", s.typeId));
		}
		Map<String, Object> data = Json.obj("useEncrypt", 0,
				"species", Json.obj("plants", tree(Store.plants), "animals", tree(Store.animals)),
				"mySpecies", mine, "questionTypes", questionTypes(), "userInfo", userInfo(u), "token", u.token,
				"update", release(), "myFarmInfo", farmInfo(u));
		return GrowServer.ok(data);
	}

	// ---- phone accounts

	static String login(GrowServer.Req r) {
		Store.User u = Store.byPhone.get(r.get("phoneNo"));
		if (u == null || !u.password.equalsIgnoreCase(r.get("password")))
			return GrowServer.fail(101, "手机号或密码错误");
		u.token = Store.randomHex(16);
		if (!r.get("deviceNo").isEmpty())
			u.deviceNo = r.get("deviceNo");
		return GrowServer.ok(loginData(u));
	}

	static String forgetPassword(GrowServer.Req r) {
		String phone = r.get("phoneNo");
		Store.User u = Store.byPhone.get(phone);
		if (u == null)
			return GrowServer.fail(101, "该手机号尚未注册");
		String pw = Store.randomDigits(6);
		u.password = Store.md5(pw);
		Store.sendSms(phone, "您的新密码是" + pw + "，请登录后及时修改。");
		return GrowServer.ok(Json.obj("msg", "新密码已通过短信发送到您的手机"));
	}

	static String sendCode(GrowServer.Req r) {
		String phone = r.get("phoneNo");
		if (phone.isEmpty())
			return GrowServer.fail(101, "请输入手机号");
		if (Store.byPhone.containsKey(phone))
			return GrowServer.fail(101, "该手机号已注册");
		String code = Store.randomDigits(6);
		Store.smsCodes.put(phone, code);
		Store.sendSms(phone, "您的验证码是" + code + "，10分钟内有效。");
		return GrowServer.ok(Json.obj("msg", "验证码已发送，请注意查收短信"));
	}

	/**
	 * A guest who registers keeps his uuid and token and becomes the phone account (the app keeps its
	 * token after registering). Anyone else gets a new account that takes the token the request carried.
	 */
	static String register(GrowServer.Req r) {
		String phone = r.get("phoneNo");
		if (Store.byPhone.containsKey(phone))
			return GrowServer.fail(101, "该手机号已注册");
		String code = Store.smsCodes.get(phone);
		if (code == null || !code.equals(r.get("code")))
			return GrowServer.fail(101, "验证码错误");
		Store.User u = Store.users.get(r.get("uuid"));
		if (u == null || !u.token.equals(r.get("token")) || !u.phoneNo.isEmpty()) {
			u = Store.newUser(r.get("deviceNo"));
			if (!r.get("token").isEmpty())
				u.token = r.get("token");
		}
		Store.guestByDevice.values().remove(u);
		Store.smsCodes.remove(phone);
		u.phoneNo = phone;
		u.password = r.get("password");
		if (u.name.startsWith("游客"))
			u.name = "农友" + phone.substring(Math.max(0, phone.length() - 4));
		if (!r.get("location").isEmpty())
			u.location = r.get("location");
		Store.byPhone.put(phone, u);
		return GrowServer.ok(loginData(u));
	}

	/** A third-party account not yet linked to a phone account answers 102 (the app then offers to link it). */
	static String tpLogin(GrowServer.Req r) {
		Store.User u = Store.byThird.get(r.get("account_type") + ":" + r.get("userId"));
		if (u == null)
			return GrowServer.fail(102, "该账号尚未关联手机号");
		u.token = Store.randomHex(16);
		return GrowServer.ok(loginData(u));
	}

	static String tpBind(GrowServer.Req r) {
		Store.User u = Store.byPhone.get(r.get("phoneNo"));
		if (u == null || !u.password.equalsIgnoreCase(r.get("password")))
			return GrowServer.fail(101, "手机号或密码错误");
		Store.byThird.put(r.get("account_type") + ":" + r.get("userId"), u);
		u.token = Store.randomHex(16);
		if (!r.get("deviceNo").isEmpty())
			u.deviceNo = r.get("deviceNo");
		return GrowServer.ok(loginData(u));
	}

	// ---- profile

	static String updateInfo(GrowServer.Req r, Store.User u) {
		if (!r.get("name").isEmpty())
			u.name = r.get("name");
		if (!r.get("location").isEmpty())
			u.location = r.get("location");
		return GrowServer.ok(Json.obj("name", u.name, "location", u.location));
	}

	static String headImgUpload(GrowServer.Req r, Store.User u) {
		if (r.files.isEmpty())
			return GrowServer.fail(101, "没有收到图片");
		GrowServer.Part f = r.files.get(0);
		u.headImg = Store.putFile(f.key(), f.bytes, null);
		return GrowServer.ok(Json.obj("headImg", u.headImg));
	}

	static String changePassWord(GrowServer.Req r, Store.User u) {
		if (u.phoneNo.isEmpty())
			return GrowServer.fail(101, "请先注册手机号");
		if (!u.password.equalsIgnoreCase(r.get("oldPassWord")))
			return GrowServer.fail(101, "原密码错误");
		u.password = r.get("passWord");
		return GrowServer.ok(Json.obj("msg", "密码修改成功"));
	}

	/** speciesIds "1101,1201" with speciesValues "3,5"; both empty clears the farm. */
	static String setMyFarm(GrowServer.Req r, Store.User u) {
		u.farm.clear();
		String ids = r.get("speciesIds"), values = r.get("speciesValues");
		if (!ids.isEmpty()) {
			String[] id = ids.split(","), v = values.split(",", -1);
			for (int i = 0; i < id.length; i++)
				if (Store.speciesById.containsKey(id[i].trim()))
					u.farm.add(new String[] { id[i].trim(), i < v.length ? v[i].trim() : "" });
		}
		return GrowServer.ok(Json.obj("myFarmInfo", farmInfo(u)));
	}

	/** Text in "content", or files (a voice file's length in "<part name>_duration"). */
	static String feedback(GrowServer.Req r, Store.User u) {
		if (!r.get("content").isEmpty())
			u.feedback.add(Json.obj("createTime", Store.now(), "contentType", 1, "content", r.get("content")));
		for (GrowServer.Part f : r.files) {
			boolean voice = f.isVoice(r);
			u.feedback.add(Json.obj("createTime", Store.now(), "contentType", voice ? 3 : 2,
					"content", Store.putFile(f.key(), f.bytes, null), "remark", r.get(f.key() + "_duration")));
		}
		if (r.get("content").isEmpty() && r.files.isEmpty())
			return GrowServer.fail(101, "反馈内容不能为空");
		return GrowServer.ok(Json.obj("msg", "感谢您的反馈"));
	}

	// ---- weather, release, share

	/** cityName as the app builds it ("山东省.济南市.历城区"); the most specific known part wins. */
	static String weather(GrowServer.Req r) {
		String[] parts = r.get("cityName").split("\\.");
		for (int i = parts.length - 1; i >= 0; i--) {
			String city = parts[i].trim().replaceAll("[市省区县]$", "");
			Map<String, Object> w = Store.weather.get(city);
			if (w != null)
				return GrowServer.ok(Json.obj("city", w.get("city"), "cityKey", w.get("cityKey"),
						"type_day", w.get("type_day"), "type_night", w.get("type_night"), "wendu", w.get("wendu"),
						"wendu_high", w.get("wendu_high"), "wendu_low", w.get("wendu_low"),
						"alarmType", w.get("alarmType"), "alarmDegree", w.get("alarmDegree")));
		}
		return GrowServer.fail(101, "暂无该城市的天气信息");
	}

	/** "version" is the installed version code. */
	static String update(GrowServer.Req r) {
		int installed = 0;
		try {
			installed = Integer.parseInt(r.get("version").trim());
		} catch (NumberFormatException e) {
		}
		Map<String, Object> data = release();
		data.put("needUpdate", installed < ((Long) Store.release.get("versionCode")).intValue());
		return GrowServer.ok(data);
	}

	static String shareCode(GrowServer.Req r, Store.User u) {
		if (u.shareCode == null) {
			u.shareCode = Store.randomHex(3).toUpperCase();
			Store.byShareCode.put(u.shareCode, u);
		}
		return GrowServer.ok(Json.obj("title", "种植养殖有问题，专家在线解答",
				"content", u.name + "邀请您一起向农业专家提问，邀请码" + u.shareCode,
				"target", Store.BASE + "/v1/share", "pic", u.headImg, "code", u.shareCode));
	}

	/** GET /v1/share?code=...: the page a shared link opens. */
	static String sharePage(GrowServer.Req r) {
		Store.User u = Store.byShareCode.get(r.get("code"));
		String text = u == null ? "邀请码无效" : u.name + "邀请您一起向农业专家提问。邀请码：" + u.shareCode;
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>邀请</title></head><body><p>"
				+ text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
	}
}
