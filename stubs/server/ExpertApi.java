// Stand-in for the backend server (experts): expert search, profile, the questions an expert answered,
// the species an expert answers, and following experts. Counts and rates come from the seed figures
// plus what happens on this server.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ExpertApi {

	/** The expert lists (search, an expert's answered questions, followed experts) come three rows a page. */
	static final int PAGE = 3;

	static Map<String, Object> paged(String listKey, List<Object> all, int pageNo) {
		int from = Math.min(all.size(), (pageNo - 1) * PAGE);
		return Json.obj("pageNo", pageNo, "pageIndex", pageNo, "pageSize", PAGE, "totalRecords", all.size(),
				"totalPages", Math.max(1, (all.size() + PAGE - 1) / PAGE),
				listKey, new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + PAGE))));
	}

	static int answerNum(Store.Expert e) {
		return e.answered + answered(e).size();
	}

	/** Questions this expert has spoken in on this server, newest first. */
	static List<Store.Question> answered(Store.Expert e) {
		List<Store.Question> out = new ArrayList<Store.Question>();
		for (Store.Question q : QuestionApi.newestFirst())
			for (Store.Talk t : q.talks)
				if (t.speakerType == 2 && t.speakerUUID.equals(e.uuid)) {
					out.add(q);
					break;
				}
		return out;
	}

	/** The list screens show the rate as a percentage ("95.0"). */
	static String ratePercent(Store.Expert e) {
		return e.rated == 0 ? "" : String.format("%.1f", e.satisfied * 100.0 / e.rated);
	}

	static Map<String, Object> row(Store.Expert e, Store.User u) {
		return Json.obj("uuid", e.uuid, "name", e.name, "professional", e.professional, "headImg", e.headImg,
				"company", e.company, "department", e.department, "satisfaction", e.satisfied,
				"satisfactionRate", ratePercent(e), "answerNum", answerNum(e),
				"attention", String.valueOf(u.attention.contains(e.uuid)));
	}

	static List<Object> speciesList(Store.Expert e) {
		List<Object> out = new ArrayList<Object>();
		for (String name : Store.expertSpecieNames(e))
			out.add(Json.obj("specie", name));
		return out;
	}

	static Store.Expert find(String uuid) {
		Store.Expert e = Store.experts.get(uuid);
		if (e == null)
			throw new GrowServer.Fail(101, "专家不存在");
		return e;
	}

	/** keyword in the name, a species name, a question type name, rootSpecie "0" plants / "1" animals. */
	static String search(GrowServer.Req r, Store.User u) {
		String keyword = r.get("keyword").trim(), specie = r.get("specie"), type = r.get("questionType");
		String root = r.get("rootSpecie");
		List<Object> all = new ArrayList<Object>();
		for (Store.Expert e : Store.experts.values()) {
			if (!keyword.isEmpty() && !e.name.contains(keyword))
				continue;
			if (!specie.isEmpty() && !Store.expertSpecieNames(e).contains(specie))
				continue;
			if (!type.isEmpty() && !e.types.contains(type))
				continue;
			if (root.equals("0") || root.equals("1")) {
				int typeId = root.equals("0") ? 1 : 2;
				boolean has = false;
				for (String id : e.species)
					has |= Store.speciesById.get(id).typeId == typeId;
				if (!has)
					continue;
			}
			Map<String, Object> m = row(e, u);
			m.put("species", new ArrayList<Object>(Store.expertSpecieNames(e)));
			all.add(m);
		}
		return GrowServer.ok(paged("queryList", all, GrowServer.pageNo(r.get("pageNo"))));
	}

	/** The profile screens read the rate as a fraction ("0.95"). */
	static String info(GrowServer.Req r, Store.User u) {
		Store.Expert e = find(r.get("expertUuid"));
		List<Object> recent = new ArrayList<Object>();
		for (Store.Question q : GrowServer.page(answered(e), 1))
			recent.add(questionRow(q));
		return GrowServer.ok(Json.obj("uuid", e.uuid, "name", e.name, "headImg", e.headImg, "professional", e.professional,
				"answerNum", answerNum(e),
				"satisfactionRate", e.rated == 0 ? "" : String.format("%.2f", e.satisfied / (double) e.rated),
				"company", e.company, "department", e.department, "detailInfo", e.intro,
				"attention", String.valueOf(u.attention.contains(e.uuid)), "speciesList", speciesList(e),
				"questionsList", recent));
	}

	static Map<String, Object> questionRow(Store.Question q) {
		Store.User asker = Store.users.get(q.askerUUID);
		Map<String, Object> m = Json.obj("questionUUID", q.uuid, "title", q.title, "specie", q.specie,
				"answerCount", QuestionApi.answerCount(q), "answerNum", QuestionApi.answerCount(q),
				"location", q.location, "askerUUID", q.askerUUID, "askerName", asker.name);
		if (!asker.headImg.isEmpty())
			m.put("askerHeadImg", asker.headImg);
		m.put("createTime", String.valueOf(q.createTime));
		m.put("extend", QuestionApi.extend(q));
		return m;
	}

	static String questions(GrowServer.Req r) {
		Store.Expert e = find(r.get("expertUuid"));
		List<Object> all = new ArrayList<Object>();
		for (Store.Question q : answered(e))
			all.add(questionRow(q));
		return GrowServer.ok(paged("queryList", all, GrowServer.pageNo(r.get("pageNum"))));
	}

	/** The species tree cut down to what the expert answers; groups without any are left out. */
	static String goodAt(GrowServer.Req r) {
		Store.Expert e = find(r.get("expertUUID"));
		return GrowServer.ok(Json.obj("plants", subTree(Store.plants, e), "animals", subTree(Store.animals, e)));
	}

	static List<Object> subTree(List<Store.Group> groups, Store.Expert e) {
		List<Object> out = new ArrayList<Object>();
		for (Store.Group g : groups) {
			List<Object> sub = new ArrayList<Object>();
			for (Store.Specie s : g.species)
				if (e.species.contains(s.id))
					sub.add(Json.obj("id", s.id, "name", s.name));
			if (!sub.isEmpty())
				out.add(Json.obj("id", g.id, "name", g.name, "subList", sub));
		}
		return out;
	}

	static String follow(GrowServer.Req r, Store.User u, boolean on) {
		Store.Expert e = find(r.get("expertId"));
		if (on)
			u.attention.add(e.uuid);
		else
			u.attention.remove(e.uuid);
		return GrowServer.ok(Json.obj("msg", on ? "关注成功" : "已取消关注"));
	}

	/** findExperts: the experts the farmer follows, the last followed first; name filters by name. */
	static String followed(GrowServer.Req r, Store.User u) {
		String name = r.get("name").trim();
		List<String> ids = new ArrayList<String>(u.attention);
		Collections.reverse(ids);
		List<Object> all = new ArrayList<Object>();
		for (String id : ids) {
			Store.Expert e = Store.experts.get(id);
			if (!name.isEmpty() && !e.name.contains(name))
				continue;
			Map<String, Object> m = row(e, u);
			m.put("speciesList", speciesList(e));
			all.add(m);
		}
		return GrowServer.ok(paged("pageDatas", all, GrowServer.pageNo(r.get("pageNum"))));
	}
}
