package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DaltetroStampTextMacHack implements JsonSerializer<DaltetroDomLayer> {
	
	/**
	 * Stamp labels have no representation in DaltetroDomStamp. When a text layer is serialized,
	 * a text node with a default font is added to the front of its children for each stamp
	 * that has text, and the stamp is linked to it through its label guid. The label guids
	 * are cleared again once the children have been serialized.
	 */
	@Override
	public JsonElement serialize(DaltetroDomLayer src, Type type, JsonSerializationContext context) {
		JsonObject o = new JsonObject();
		o.addProperty("type", src.getType());
		o.addProperty("layerId", src.getLayerId());
		o.addProperty("guid", src.getGuid());
		if (src.isTextLayer()) {
			// The copy lets label texts be prepended without touching the layer's own children
			// list.
			CopyOnWriteArrayList<DaltetroDomNode> newList = new CopyOnWriteArrayList<DaltetroDomNode>(src.getChildren());
			List<DaltetroDomTextImpl> deletableTexts = new LinkedList<DaltetroDomTextImpl>();
			List<DaltetroDomStamp> stamps = new LinkedList<DaltetroDomStamp>();
			for (DaltetroDomNode child : newList) {
				if (child instanceof DaltetroDomStamp) {
					DaltetroDomStamp stamp = (DaltetroDomStamp) child;
					// Stamps without text get no label node and keep their label guid.
					if (stamp.getText() == null) {
						continue;
					}
					DaltetroDomTextImpl text = new DaltetroDomTextImpl(stamp);
					text.setFont(new DaltetroDomFont());
					deletableTexts.add(text);
					stamp.setLabelGuid(text.getGuid());
					stamps.add(stamp);
				}
			}
			// Label texts go ahead of the original children, in stamp order.
			newList.addAll(0, deletableTexts);
			o.add("children", context.serialize(newList));
			// Runs only after serialization, so the guids appear in the output but are not left on
			// the model.
			for (DaltetroDomStamp stamp : stamps) {
				stamp.setLabelGuid(null);
			}
		} else {
			o.add("children", context.serialize(src.getChildren()));
		}
		return o;
	}
	
}
