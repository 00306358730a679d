/*
 * Saves and loads species data with Java serialization, one file per kind in dir. save writes its
 * arguments as one Object array and load reads that array back, so each loader picks its object by
 * position, always data[0] for the first object saved. Both are synchronized on the helper, so on
 * one instance a load never overlaps a save. A missing or unreadable file makes load return null,
 * which the loaders pass on as null or, for question types, as an empty list.
 */
package com.cloud.app.servers;

import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import leaf.mo.utils.ERR;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the species data in files under the folder it is given: the server's species tree with the
 * user's species, the question types of each species group, and the species the user picked
 * himself (plants and animals apart). Every load reads the file again, so callers may change the
 * lists they get.
 */
public class SpeciesInfoHelper {

	/**
	 * One file name per kind; renaming one makes data saved under the old name invisible to load.
	 */
	private static final String SPECIES = "species.dat";
	private static final String QUESTION_TYPE = "species_question_type.dat";
	private static final String ME_SPECIES_P = "species_me_plants.dat";
	private static final String ME_SPECIES_A = "species_me_animals.dat";

	private File dir;

	public SpeciesInfoHelper(File dir) {
		this.dir = dir;
	}

	/**
	 * Keys SPECIES_PLANTS, SPECIES_ANIMALS and, when the user has any, MY_SPECIES_PLANTS and
	 * MY_SPECIES_ANIMALS.
	 */
	public void saveSpecies(HashMap<String, ArrayList<SpeciesVO>> mSpecies) {
		save(SPECIES, mSpecies);
	}

	/**
	 * null until saveSpecies has been called once.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ArrayList<SpeciesVO>> loadSpecies() {
		Object[] data = load(SPECIES);
		return data != null ? (HashMap<String, ArrayList<SpeciesVO>>) data[0] : null;
	}

	/**
	 * questionMap maps a species group's name to its question types, as the text of a JSON array of
	 * {"id":..,"name":..} objects. The key set is kept with it.
	 */
	public void saveSpeciesQuestionType(HashMap<String, String> questionMap, Set<String> key) {
		// The keys are copied into a HashSet because a key-set view of a map need not be
		// serializable; the copy is stored as data[1] and never read back here.
		save(QUESTION_TYPE, questionMap, new HashSet<String>(key));
	}

	/**
	 * The question types of the group named keyStr, in the server's order. Empty, never null, when
	 * nothing is stored for it.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<QuestionTypeVO> loadSpeciesQuestionType(String keyStr) {
		ArrayList<QuestionTypeVO> list = new ArrayList<QuestionTypeVO>();
		Object[] data = load(QUESTION_TYPE);
		if (data == null)
			return list;
		String types = ((HashMap<String, String>) data[0]).get(keyStr);
		if (types == null)
			return list;
		// A malformed array, or an entry without "id" or "name", ends the loop at that point and
		// the entries read before it are kept, so [{"id":"1","name":"a"},{}] gives one item.
		try {
			JSONArray jA = new JSONArray(types);
			int length = jA.length();
			for (int i = 0; i < length; i++) {
				JSONObject jO = jA.getJSONObject(i);
				QuestionTypeVO vo = new QuestionTypeVO();
				vo.setId(jO.getString("id"));
				vo.setName(jO.getString("name"));
				list.add(vo);
			}
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
		return list;
	}

	public void saveMeSpeciesP(ArrayList<SpeciesVO> data) {
		save(ME_SPECIES_P, data);
	}

	public void saveMeSpeciesA(ArrayList<SpeciesVO> data) {
		save(ME_SPECIES_A, data);
	}

	/**
	 * null while nothing is stored.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<SpeciesVO> loadMeSpeciesP() {
		Object[] data = load(ME_SPECIES_P);
		return data != null ? (ArrayList<SpeciesVO>) data[0] : null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<SpeciesVO> loadMeSpeciesA() {
		Object[] data = load(ME_SPECIES_A);
		return data != null ? (ArrayList<SpeciesVO>) data[0] : null;
	}

	private synchronized void save(String name, Object... data) {
		try {
			// FileOutputStream truncates an existing file, so each save replaces the whole file
			// rather than adding to it.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
	}

	/**
	 * The objects saved under name, or null if there is no such file or it cannot be read.
	 */
	private synchronized Object[] load(String name) {
		File file = new File(dir, name);
		// A file that was never saved returns null at once, without logging.
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// The cast expects the Object array written by save. Reading builds new objects, so a
			// caller's changes never reach the file until it saves again.
			Object[] data = (Object[]) in.readObject();
			in.close();
			return data;
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
		return null;
	}
}
