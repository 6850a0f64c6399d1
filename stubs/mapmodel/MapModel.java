// Shared part of the Google Play services maps and AMap stand-ins (GoogleMap and AMap, SupportMapFragment's view
// and MapView, their Projection, UiSettings, Marker and GroundOverlay): the in-memory map both hand on to. Not a
// renderer: a plain frame that takes all the room it is given, keeps the camera and the markers and ground
// overlays, projects with Web Mercator (256 px tiles at zoom 0; a view not laid out yet counts as 480x800),
// draws each shape's icon at its place (a dot where it has none), and shows a marker's info window view
// inside itself at the marker's place; the camera listener is told of every move after a frame.
package mapmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapModel extends FrameLayout {
    /** The camera and the view's size at one moment, and the projection between them. */
    public static class Camera {
        public final double lat, lon;
        public final float zoom;
        public final int width, height;

        Camera(double lat, double lon, float zoom, int width, int height) {
            this.lat = lat;
            this.lon = lon;
            this.zoom = zoom;
            this.width = width > 0 ? width : 480;
            this.height = height > 0 ? height : 800;
        }

        private double world() {
            return 256 * Math.pow(2, zoom);
        }

        private double x(double lon) {
            return (lon + 180) / 360 * world();
        }

        private double y(double lat) {
            double sin = Math.sin(Math.toRadians(lat));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world();
        }

        public Point toScreen(double lat, double lon) {
            return new Point((int) Math.round(x(lon) - x(this.lon) + width / 2.0),
                    (int) Math.round(y(lat) - y(this.lat) + height / 2.0));
        }

        /** The {latitude, longitude} under a view pixel. */
        public double[] fromScreen(Point point) {
            double wx = x(lon) + point.x - width / 2.0;
            double wy = y(lat) + point.y - height / 2.0;
            double n = Math.PI - 2 * Math.PI * wy / world();
            return new double[] { Math.toDegrees(Math.atan(Math.sinh(n))), wx / world() * 360 - 180 };
        }
    }

    /** A marker (at = lat, lon; its icon placed by the anchor) or a ground overlay (at = south, west, north, east). */
    public static class Shape {
        final MapModel model;
        final int icon;
        final float alpha, anchorU, anchorV;
        final double[] at;
        Bitmap bitmap;

        public Shape(MapModel model, int icon, float alpha, float anchorU, float anchorV, double... at) {
            this.model = model;
            this.icon = icon;
            this.alpha = alpha;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
            this.at = at;
        }

        public void remove() {
            model.remove(this);
        }
    }

    /** The map's gesture and button switches: the map has no gestures or buttons, so they change nothing. */
    public static class Settings {
        public void setZoomControlsEnabled(boolean enabled) {
        }

        public void setCompassEnabled(boolean enabled) {
        }

        public void setMyLocationButtonEnabled(boolean enabled) {
        }

        public void setScrollGesturesEnabled(boolean enabled) {
        }

        public void setAllGesturesEnabled(boolean enabled) {
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    final Paint paint = new Paint();
    /** Markers and ground overlays now on the map. */
    public final List<Shape> shapes = new ArrayList<Shape>();
    double lat, lon;
    float zoom;
    Shape infoMarker;
    View infoWindow;

    public MapModel(Context context, AttributeSet attrs, int background, double lat, double lon, float zoom) {
        super(context, attrs);
        setBackgroundColor(background);
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    public Camera camera() {
        return new Camera(lat, lon, zoom, getWidth(), getHeight());
    }

    /** Moves the camera and, after a frame, runs the listener's call. */
    public void moveCamera(double lat, double lon, float zoom, Runnable changed) {
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
        placeInfoWindow();
        invalidate();
        handler.post(changed);
    }

    public <T extends Shape> T add(T shape) {
        shapes.add(shape);
        invalidate();
        return shape;
    }

    public void clear() {
        shapes.clear();
        showInfoWindow(null, null);
        invalidate();
    }

    void remove(Shape shape) {
        shapes.remove(shape);
        if (shape == infoMarker) {
            showInfoWindow(null, null);
        }
        invalidate();
    }

    /** Shows the window at the marker in place of the one shown before (none when window is null). */
    public void showInfoWindow(Shape marker, View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoMarker = window == null ? null : marker;
        infoWindow = window;
        if (window != null) {
            // The window is added as a live child view, so later changes to it show at once and
            // its buttons take clicks. Google Maps instead draws an info window view once as an
            // image, which ignores later changes and clicks on its parts.
            addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            placeInfoWindow();
        }
    }

    private void placeInfoWindow() {
        if (infoWindow != null) {
            Point point = camera().toScreen(infoMarker.at[0], infoMarker.at[1]);
            infoWindow.measure(0, 0);
            infoWindow.setX(point.x - infoWindow.getMeasuredWidth() / 2f);
            // The window's bottom edge sits on the marker's own position, over its icon. In Google
            // Maps the default info window anchor is the top centre of the marker's icon, so the
            // window appears above the icon.
            infoWindow.setY(point.y - infoWindow.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Camera camera = camera();
        // Shapes are painted in the order they were added, so a ground overlay added after a
        // marker covers it. Google Maps always draws markers above ground overlays, whatever their
        // order.
        for (Shape shape : shapes) {
            if (shape.bitmap == null && shape.icon != 0) {
                shape.bitmap = BitmapFactory.decodeResource(getResources(), shape.icon);
            }
            Point p = camera.toScreen(shape.at[0], shape.at[1]);
            RectF box;
            if (shape.at.length == 4) {
                Point ne = camera.toScreen(shape.at[2], shape.at[3]);
                box = new RectF(p.x, ne.y, ne.x, p.y);
            } else {
                int w = shape.bitmap == null ? 12 : shape.bitmap.getWidth();
                int h = shape.bitmap == null ? 12 : shape.bitmap.getHeight();
                box = new RectF(p.x - shape.anchorU * w, p.y - shape.anchorV * h, 0, 0);
                box.right = box.left + w;
                box.bottom = box.top + h;
            }
            paint.setColor(0xFFD0021B);
            paint.setAlpha((int) (255 * shape.alpha));
            if (shape.bitmap != null) {
                canvas.drawBitmap(shape.bitmap, null, box, paint);
            } else {
                canvas.drawOval(box, paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
