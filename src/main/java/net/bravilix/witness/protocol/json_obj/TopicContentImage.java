/*
 * Holds the width and height of an image, set only by Jackson through the fields since there are
 * no setters.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * The size of one uploaded image.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class TopicContentImage {

	int w;
	int h;

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

}
