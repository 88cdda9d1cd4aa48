/*
 * Appends one intro page to the given list, built as a map with a resolved title string, an array
 * of six text resource IDs, and a matching image array.
 */
package com.fr.gather_1;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneIntroHelper {

	public static void addSceneIntroPage(Context context, List<Map<String, Object>> pageList) {
		Map<String, Object> recordSceneIntroPageData = new HashMap<String, Object>();
		recordSceneIntroPageData.put("title", context.getString(R.string.function_intro_overview_record_scene_photo_title));
		recordSceneIntroPageData.put("textResIdArray", new int[] {
				R.string.function_intro_record_scene_photo_1,
				R.string.function_intro_record_scene_photo_2,
				R.string.function_intro_record_scene_photo_3,
				R.string.function_intro_record_scene_photo_4,
				R.string.function_intro_record_scene_photo_5,
				R.string.function_intro_record_scene_photo_6
		});
		// 暂无图片，占位
		recordSceneIntroPageData.put("imgResIdArray", new int[6]);
		// The image array holds six zero entries, which pair by index with the six text IDs.
		pageList.add(recordSceneIntroPageData);
	}

}
