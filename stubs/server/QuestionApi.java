// Stand-in for the backend server (questions): asking with photos, dispatch to an expert, the chat of a
// question (the other side gets each message through the chat service queue), step, rating,
// collecting, and the question lists and search.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class QuestionApi {

	// ---- JSON forms of a question

	static Map<String, Object> talk(Store.Talk t) {
		Map<String, Object> m = Json.obj("id", t.id, "contentType", t.contentType,
				"createTime", String.valueOf(t.createTime), "speakerType", String.valueOf(t.speakerType),
				"speakerUUID", t.speakerUUID, "speakerName", Store.speakerName(t.speakerType, t.speakerUUID));
		String pic = Store.speakerPic(t.speakerType, t.speakerUUID);
		if (!pic.isEmpty())
			m.put("speakerPic", pic);
		m.put("content", t.content);
		if (t.contentType == 3 && !t.remark.isEmpty())
			m.put("remark", t.remark);
		return m;
	}

	static Map<String, Object> question(Store.Question q) {
		Store.User asker = Store.users.get(q.askerUUID);
		Map<String, Object> m = Json.obj("questionUUID", q.uuid, "title", q.title,
				"createTime", String.valueOf(q.createTime), "askerUUID", q.askerUUID, "askerName", asker.name);
		if (!asker.headImg.isEmpty())
			m.put("askerHeadImg", asker.headImg);
		m.put("specie", q.specie);
		m.put("questionType", q.questionType);
		m.put("location", q.location);
		m.put("expertUUID", q.expertUUID);
		m.put("step", q.step);
		List<Object> talks = new ArrayList<Object>();
		for (Store.Talk t : q.talks)
			talks.add(talk(t));
		m.put("askAnswers", talks);
		return m;
	}

	static int answerCount(Store.Question q) {
		int n = 0;
		for (Store.Talk t : q.talks)
			if (t.speakerType == 2)
				n++;
		return n;
	}

	/** The asker's pictures as the lists read them: JSON texts of {"contentType":2,"content":url}. */
	static List<Object> extend(Store.Question q) {
		List<Object> out = new ArrayList<Object>();
		for (Store.Talk t : q.talks)
			if (t.speakerType == 1 && t.contentType == 2)
				out.add(Json.write(Json.obj("contentType", 2, "content", t.content)));
		return out;
	}

	/** A row of the hot-question and farmer lists (their createTime is a date text). */
	static Map<String, Object> row(Store.Question q) {
		Store.User asker = Store.users.get(q.askerUUID);
		Map<String, Object> m = Json.obj("questionUUID", q.uuid, "title", q.title, "specie", q.specie,
				"questionType", q.questionType, "askerUUID", q.askerUUID, "askerName", asker.name);
		if (!asker.headImg.isEmpty())
			m.put("askerHeadImg", asker.headImg);
		m.put("location", q.location);
		m.put("answerCount", answerCount(q));
		m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(q.createTime)));
		m.put("extend", extend(q));
		return m;
	}

	static Map<String, Object> paged(String listKey, List<Object> all, int pageNo) {
		return Json.obj("pageNo", pageNo, "pageIndex", pageNo, "pageSize", GrowServer.PAGE,
				"totalRecords", all.size(), "totalPages", GrowServer.totalPages(all.size()),
				listKey, new ArrayList<Object>(GrowServer.page(all, pageNo)));
	}

	static Store.Question find(String id) {
		Store.Question q = Store.questions.get(id);
		if (q == null)
			throw new GrowServer.Fail(101, "问题不存在");
		return q;
	}

	/** Text in "content" and every uploaded file become talks of the speaker. */
	static List<Store.Talk> talks(GrowServer.Req r, int speakerType, String speakerUUID, boolean withText) {
		List<Store.Talk> out = new ArrayList<Store.Talk>();
		if (withText && !r.get("content").isEmpty())
			out.add(newTalk(speakerType, speakerUUID, 1, r.get("content"), ""));
		for (GrowServer.Part f : r.files) {
			boolean voice = f.isVoice(r);
			out.add(newTalk(speakerType, speakerUUID, voice ? 3 : 2, Store.putFile(f.key(), f.bytes, null),
					voice ? r.get(f.key() + "_duration").trim() : ""));
		}
		return out;
	}

	static Store.Talk newTalk(int speakerType, String speakerUUID, int contentType, String content, String remark) {
		Store.Talk t = new Store.Talk();
		t.id = ++Store.talkSeq;
		t.speakerType = speakerType;
		t.speakerUUID = speakerUUID;
		t.contentType = contentType;
		t.content = content;
		t.remark = remark.matches("\\d+") ? remark : "";
		t.createTime = Store.now();
		return t;
	}

	/** The chat message (msgType 1) the other side of the question receives for a talk. */
	static void deliver(Store.Question q, Store.Talk t) {
		String account = null;
		if (t.speakerType == 2)
			account = Store.users.get(q.askerUUID).imAccount;
		else if (!q.expertUUID.isEmpty())
			account = Store.experts.get(q.expertUUID).imAccount;
		Map<String, Object> data = talk(t);
		data.remove("id");
		data.put("questionUUID", q.uuid);
		data.put("talkId", t.id);
		Store.queue(account, "admin", Json.write(Json.obj("msgType", 1, "data", data)));
	}

	// ---- /v1/question/...

	static String ask(GrowServer.Req r, Store.User u) {
		if (r.get("content").trim().isEmpty())
			return GrowServer.fail(101, "请输入问题内容");
		Store.Question q = new Store.Question();
		q.uuid = java.util.UUID.randomUUID().toString();
		q.askerUUID = u.uuid;
		q.specie = r.get("specie");
		q.questionType = r.get("questionType");
		q.title = r.get("content");
		q.location = r.get("location").isEmpty() ? u.location : r.get("location");
		q.createTime = Store.now();
		q.talks.addAll(talks(r, 1, u.uuid, false));

		Store.Expert chosen = Store.experts.get(r.get("expertUUID"));
		String dispatch;
		if (chosen != null) {
			q.expertUUID = chosen.uuid;
			dispatch = "您的问题已提交给" + chosen.name + "专家，请耐心等待回复";
		} else {
			chosen = pickExpert(q);
			if (chosen != null) {
				q.expertUUID = chosen.uuid;
				dispatch = "您的问题已分配给擅长" + q.specie + "的" + chosen.name + "专家，请耐心等待回复";
			} else {
				dispatch = "暂时没有擅长" + q.specie + "的专家，您的问题已进入等待抢答";
			}
		}
		Store.questions.put(q.uuid, q);
		if (chosen != null)
			Store.queue(chosen.imAccount, "admin", Json.write(Json.obj("msgType", 5, "data",
					Json.obj("questionUUID", q.uuid, "createTime", String.valueOf(q.createTime),
							"question", Json.obj("askerName", u.name, "title", q.title)))));
		return GrowServer.ok(Json.obj("dispatch", dispatch, "question", question(q)));
	}

	/** An expert who answers the species, the one who also answers the question type first, then the least busy. */
	static Store.Expert pickExpert(Store.Question q) {
		Store.Expert best = null;
		int bestScore = Integer.MAX_VALUE;
		for (Store.Expert e : Store.experts.values()) {
			if (!Store.expertSpecieNames(e).contains(q.specie))
				continue;
			int open = 0;
			for (Store.Question o : Store.questions.values())
				if (e.uuid.equals(o.expertUUID) && o.step < 3)
					open++;
			int score = (q.questionType.isEmpty() || e.types.contains(q.questionType) ? 0 : 1000) + open;
			if (score < bestScore) {
				best = e;
				bestScore = score;
			}
		}
		return best;
	}

	static String history(GrowServer.Req r, String id) {
		return GrowServer.ok(question(find(id)));
	}

	static String step(GrowServer.Req r, Store.User u, String id) {
		Store.Question q = find(id);
		return GrowServer.ok(Json.obj("step", q.step, "isComment", q.commented, "isFavorite", u.collected.contains(q.uuid)));
	}

	/** The asker (userType 1) or the question's expert (userType 2; an open question goes to the first expert who speaks). */
	static String speak(GrowServer.Req r, Object who, String id) {
		Store.Question q = find(id);
		int type;
		String speaker;
		if (who instanceof Store.Expert) {
			Store.Expert e = (Store.Expert) who;
			if (!q.expertUUID.isEmpty() && !q.expertUUID.equals(e.uuid))
				return GrowServer.fail(101, "该问题已由其他专家解答");
			q.expertUUID = e.uuid;
			type = 2;
			speaker = e.uuid;
		} else {
			Store.User u = (Store.User) who;
			if (!q.askerUUID.equals(u.uuid))
				return GrowServer.fail(101, "只能在自己的问题中发言");
			type = 1;
			speaker = u.uuid;
		}
		if (q.step == 3)
			return GrowServer.fail(101, "该问题已结束");
		List<Store.Talk> added = talks(r, type, speaker, true);
		if (added.isEmpty())
			return GrowServer.fail(101, "发言内容为空");
		if (type == 2 && q.step == 1)
			q.step = 2;
		List<Object> success = new ArrayList<Object>();
		for (Store.Talk t : added) {
			q.talks.add(t);
			deliver(q, t);
			success.add(talk(t));
		}
		return GrowServer.ok(Json.obj("success", success));
	}

	/** degree "1" (very satisfied) to "5"; 1 and 2 count as satisfied for the expert. */
	static String comment(GrowServer.Req r, Store.User u, String id) {
		Store.Question q = find(id);
		if (!q.askerUUID.equals(u.uuid))
			return GrowServer.fail(101, "只能评价自己的问题");
		if (q.commented)
			return GrowServer.fail(101, "您已评价过该问题");
		String degree = r.get("degree");
		if (!degree.matches("[1-5]"))
			return GrowServer.fail(101, "请选择满意度");
		q.commented = true;
		q.degree = degree;
		q.comment = r.get("comment");
		Store.Expert e = Store.experts.get(q.expertUUID);
		if (e != null) {
			e.rated++;
			if (degree.equals("1") || degree.equals("2"))
				e.satisfied++;
		}
		return GrowServer.ok(Json.obj("msg", "评价成功"));
	}

	// ---- collected and own questions

	static String collect(GrowServer.Req r, Store.User u) {
		Store.Question q = find(r.get("questionId"));
		if (!u.collected.add(q.uuid))
			return GrowServer.ok(Json.obj("msg", "您已收藏过该问题"));
		return GrowServer.ok(Json.obj("msg", "收藏成功"));
	}

	static String uncollect(GrowServer.Req r, Store.User u) {
		if (!u.collected.remove(r.get("questionId")))
			return GrowServer.fail(101, "没有收藏该问题");
		return GrowServer.ok(Json.obj("msg", "已取消收藏"));
	}

	/** findQuestion: the last collected first. */
	static String collected(GrowServer.Req r, Store.User u) {
		List<Object> all = new ArrayList<Object>();
		List<String> ids = new ArrayList<String>(u.collected);
		Collections.reverse(ids);
		for (String id : ids) {
			Store.Question q = Store.questions.get(id);
			all.add(Json.obj("questionUUID", q.uuid, "title", q.title, "createTime", String.valueOf(q.createTime),
					"specie", q.specie, "step", q.step));
		}
		return GrowServer.ok(paged("pageDatas", all, GrowServer.pageNo(r.get("pageNum"))));
	}

	/** myQuestion: newest first; askAnswers holds the latest talk (the list marks who spoke last). */
	static String mine(GrowServer.Req r, Store.User u) {
		List<Object> all = new ArrayList<Object>();
		for (Store.Question q : newestFirst()) {
			if (!q.askerUUID.equals(u.uuid))
				continue;
			List<Object> last = new ArrayList<Object>();
			if (!q.talks.isEmpty())
				last.add(talk(q.talks.get(q.talks.size() - 1)));
			all.add(Json.obj("questionUUID", q.uuid, "title", q.title, "answerUUID", q.expertUUID,
					"createTime", String.valueOf(q.createTime), "specie", q.specie, "step", q.step, "askAnswers", last));
		}
		return GrowServer.ok(paged("pageDatas", all, GrowServer.pageNo(r.get("pageNo"))));
	}

	static String ofFarmer(GrowServer.Req r) {
		List<Object> all = new ArrayList<Object>();
		for (Store.Question q : newestFirst())
			if (q.askerUUID.equals(r.get("farmerUuid")))
				all.add(row(q));
		return GrowServer.ok(paged("queryList", all, GrowServer.pageNo(r.get("pageNo"))));
	}

	/** search/question: keyword in the text, species name and question type name, each when given. */
	static String search(GrowServer.Req r) {
		String keyword = r.get("keyword").trim(), specie = r.get("specie"), type = r.get("questionType");
		List<Object> all = new ArrayList<Object>();
		for (Store.Question q : newestFirst()) {
			if (!keyword.isEmpty() && !q.title.contains(keyword) && !q.specie.contains(keyword))
				continue;
			if (!specie.isEmpty() && !specie.equals(q.specie))
				continue;
			if (!type.isEmpty() && !type.equals(q.questionType))
				continue;
			all.add(row(q));
		}
		return GrowServer.ok(paged("queryList", all, GrowServer.pageNo(r.get("pageNo"))));
	}

	static List<Store.Question> newestFirst() {
		List<Store.Question> l = new ArrayList<Store.Question>(Store.questions.values());
		Collections.reverse(l);
		return l;
	}
}
