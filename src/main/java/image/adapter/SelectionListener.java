/*
 * Callback that PhotoAdapter calls after each photo tap, passing its selection list.
 */
package image.adapter;

import image.model.Photo;

import java.util.List;

public interface SelectionListener
{
    void onSelectionChanged(List<Photo> selected);
}
