/*
 * Lists three map marking modes as constants with no fields or behaviour.
 */
package net.bravilix.witness.ui.discussion;

/**
 * 地图的标注模式
 *
 */
public enum MarkerMode {
	NORMAL,
	SELECT_LOCATION,
	SHOW_TOPIC_MARKER;

}
