/*
 * Draws an augmented-reality overlay with a radar bitmap at the top left, one blip per point on
 * it, and a labelled box per point placed across the screen by its bearing relative to the current
 * heading. Callers supply the viewer's position with setMyLocation, the heading in degrees with
 * setOffset and the points with setPois. Each dispatchDraw recomputes positions from these values
 * and writes each label's screen position and touch box into its MosqueModel. onTouchEvent then
 * looks for a touch inside those boxes and opens the route screen for the mosque that was hit.
 */
package com.torlavan.diyanet.namazvakit.mosque.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.mosque.DrawRouteActivity;
import com.torlavan.diyanet.namazvakit.mosque.MosqueModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class ArSurfaceView extends View {

    /**
     * Shared by every draw; the loop switches it to white 16 dp centred text, so the constructor's
     * green 50 px text applies only until the first label is drawn.
     */
    Paint mPaint = new Paint();
    /**
     * Empty until setPois hands over this screen's points.
     */
    public ArrayList<MosqueModel> pois = new ArrayList<MosqueModel>();
    /**
     * Pixel size from onSizeChanged; zero before the first layout.
     */
    private double screenWidth;
    /**
     * Heading in degrees, subtracted from each point's bearing.
     */
    private double offset=0;
    /**
     * One blip bitmap per point, decoded lazily in dispatchDraw and dropped by setPois.
     */
    private Bitmap[] mBlips;
    private double screenHeight = 0;
    private Bitmap mRadar;


    public ArSurfaceView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.setWillNotDraw(false);

        mPaint.setColor(Color.GREEN);
        mPaint.setTextSize(50);
        // Stroke width of 2 dp, converted to whole pixels.
        mPaint.setStrokeWidth(getPxFromDpi(getContext(),2));
        mPaint.setAntiAlias(true);
        mRadar = BitmapFactory.decodeResource(context.getResources(), R.drawable.radar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled and it always consumes the event; any other action returns
        // false.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                MosqueModel mosque = getMosqueTouched(event.getX(),event.getY());
                if(mosque != null){

                    // The route starts at the position last given to setMyLocation.
                    LatLng origin = new LatLng(me.lat, me.lng);
                    LatLng destination = new LatLng(mosque.lat, mosque.lng);

                    Bundle args = new Bundle();
                    args.putParcelable("origin", origin);
                    args.putParcelable("destination", destination);
                    args.putString("title",mosque.name);
                    getContext().startActivity(new Intent(getContext(), DrawRouteActivity.class).putExtra("args", args));

                }
                return true;
        }
        return false;
    }

    /**
     * Returns the first point in list order whose touch box from the last draw contains the touch,
     * so where labels overlap the earlier entry wins; returns null on a miss.
     */
    private MosqueModel getMosqueTouched(float x, float y){
        MosqueModel returnedModel = null;
        for(int i = 0;i<pois.size();i++){
            MosqueModel current = pois.get(i);
            if(x<=current.touchRight && x>=current.touchLeft && y<=current.touchBottom && y>=current.touchTop)
            {
                returnedModel = current;
                break;
            }
        }
        return returnedModel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Blips are placed around the centre of this bitmap, which sits at the top-left corner.
        canvas.drawBitmap(mRadar, 0, 0, mPaint);
        int radarCentreX = this.mRadar.getWidth() / 2;
        int radarCentreY = this.mRadar.getHeight() / 2;

        // mBlips is sized from the first non-empty pois after each setPois, which clears it, so
        // draws index pois only up to its current size.
        if(mBlips == null && pois.size() != 0) {
            mBlips = new Bitmap[pois.size()];
            for(int i =0; i < mBlips.length; i++) {
                mBlips[i] = BitmapFactory.decodeResource(getResources(), R.drawable.blip);
            }
        }

        if(mBlips != null) {
            int yIncreaser = (int)screenHeight/this.mBlips.length;
            for(int i=0; i<mBlips.length; i++){

                Bitmap blip = mBlips[i];
                MosqueModel currentRecord = pois.get(i);
                // Recomputed from coordinates for the radar; the stored distance field is used
                // only in the label text.
                double distanceMe= distInMetres(me,currentRecord);
                if (blip != null ) {
                    // normalize distances so that the user can see pois on the periphery
                    if (distanceMe > 70){
                        distanceMe = 70;
                    }
                    // This is the bearing relative to the heading in offset. A negative result is
                    // wrapped, e.g. 10 - 30 becomes 340.
                    double angleToTurn = bearing(me.lat,me.lng,currentRecord.lat,currentRecord.lng)-offset;
                    if (angleToTurn < 0)
                        angleToTurn=(360+angleToTurn) % 360;
                    // Polar to Cartesian, e.g. a distance of 70 at 30 degrees gives x = 35 and y
                    // of about 60.6 above the radar centre.
                    double x= distanceMe*Math.sin(Math.toRadians(angleToTurn));
                    double y= Math.sqrt(Math.pow(distanceMe,2)-Math.pow(x,2));
                    // The square root drops the sign of the cosine, so points behind the viewer
                    // (90 to 270 degrees) are moved below the centre.
                    if (angleToTurn>90 && angleToTurn<270)
                        y=-(y);
                    // 90 degrees of bearing span one screen width, e.g. width 1080 and 30 degrees
                    // give 360 px.
                    double xPx=(angleToTurn*(screenWidth/90));
                    int blipCentreX = blip.getWidth() / 2;
                    int blipCentreY = blip.getHeight() / 2;
                    // Shifts so the bitmap's centre lands on the computed point; y is added
                    // because it is subtracted from the centre when drawn, since canvas y grows
                    // downward.
                    x -= blipCentreX;
                    y += blipCentreY;
                    canvas.drawBitmap(blip,(int)x+radarCentreX,radarCentreY-(int)y, mPaint);

                    int spotCenterX=35;
                    xPx -= spotCenterX;
                    // Worked example with width 1080: at 30 degrees x = 540 + 325 = 865; at 330
                    // degrees xPx = 3925, so x = 540 - (4320 - 3925) = 145, mirroring the
                    // 30-degree case to the left. Other angles put the label nine widths away,
                    // off-screen along with its touch box.
                    if(angleToTurn<=45)
                        currentRecord.x=(float) ((screenWidth/2)+xPx);
                    else
                        if(angleToTurn>=315)
                            currentRecord.x=(float) ((screenWidth/2)-((screenWidth*4)-xPx));
                        else
                            currentRecord.x=(float) (screenWidth*9);

                    // Give each label a random vertical position once
                    if(currentRecord.y == 0){
                        // y == 0 means no position has been picked yet. Example with h = 1000 and
                        // 5 points: yIncreaser is 200, and y is one of 910, 710, 510, 310 or 110.
                        Random r = new Random();
                        int random = r.nextInt(mBlips.length);
                        currentRecord.y = (float)(screenHeight-90) - random*yIncreaser;
                    }

                    mPaint.setTextSize(getPxFromDpi(getContext(),16));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setColor(Color.WHITE);

                    Paint rect = new Paint();
                    rect.setColor(0x80444444); // semi-transparent
                    rect.setStyle(Paint.Style.FILL);

                    Paint rectShape = new Paint();
                    rectShape.setColor(0x80FFFFFF);
                    rectShape.setStyle(Paint.Style.STROKE);
                    rectShape.setStrokeWidth(5f);

                    // Rounds the metres to a whole number for the label, e.g. 1234.6 becomes
                    // "1235".
                    String distance = new DecimalFormat("#").format(currentRecord.distance);
                    // The box is the text width plus 20 px of padding.
                    float rectWidth = mPaint.measureText(currentRecord.name+ " - "+distance+"m")+20;
                    currentRecord.touchLeft = (float) (currentRecord.x-(rectWidth/2));
                    currentRecord.touchRight = (float) (currentRecord.x+(rectWidth/2));
                    // The touch box matches the filled rectangle, 90 px above and 60 px below the
                    // text baseline; the outline drawn next is 5 px larger on each side.
                    currentRecord.touchTop = (float) (currentRecord.y-90);
                    currentRecord.touchBottom = (float) (currentRecord.y+60);
                    canvas.drawRect((float) (currentRecord.x-(rectWidth/2)), (float) (currentRecord.y - 90), (float) (currentRecord.x + (rectWidth/2)), (float) (currentRecord.y+60), rect);
                    canvas.drawRect((float) (currentRecord.x-(rectWidth/2)-5), (float) (currentRecord.y - 95), (float) (currentRecord.x+(rectWidth/2)+5), (float) (currentRecord.y+65), rectShape);
                    canvas.drawText(currentRecord.name+ " - "+distance+"m", (float) currentRecord.x, (float) currentRecord.y, mPaint);

                }
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("onSizeChanged","in here w="+w+" h="+h);
        // These sizes drive the label placement and the vertical spacing in dispatchDraw.
        screenWidth = w;
        screenHeight = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only stores the heading and does not call invalidate.
     */
    public void setOffset(float offset){
        this.offset=offset;
    }

    /**
     * The viewer's position, at 0, 0 until setMyLocation is called.
     */
    private MosqueModel me = new MosqueModel();
    public void setMyLocation(double latitude, double longitude){

        me.lat  = (float) latitude;
        me.lng  = (float) longitude;
    }


    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in metres, e.g.
     * 0.001 degrees of latitude gives about 111 m.
     */
    protected double distInMetres(MosqueModel me, MosqueModel arRecord){
        double lat1 = me.lat;
        double lng1 = me.lng;
        double lat2 = arRecord.lat;
        double lng2 = arRecord.lng;

        double earthRadius = 6371; // in km
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double cosLat1 = Math.cos(Math.toRadians(lat1));
        double cosLat2 = Math.cos(Math.toRadians(lat2));

        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)* cosLat1* cosLat2;
        double c = 2* Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius* c;

        return (dist*1000);
    }

    /**
     * Initial great-circle bearing from the first point to the second, with 0 for north and 90 for
     * east, e.g. a point due east on the equator gives 90.
     */
    protected static double bearing(double lat1, double lon1, double lat2, double lon2){
        double longDiff = Math.toRadians(lon2-lon1);
        double la1 = Math.toRadians(lat1);
        double la2 = Math.toRadians(lat2);
        double y = Math.sin(longDiff)*Math.cos(la2);
        double x = Math.cos(la1)*Math.sin(la2) - Math.sin(la1)*Math.cos(la2)*Math.cos(longDiff);

        double result = Math.toDegrees(Math.atan2(y, x));
        // atan2 gives -180 to 180, so adding 360 and taking the remainder maps, e.g., -90 to 270.
        return (result+360.0)%360.0;
    }

    /**
     * The argument is in dp. The result is truncated to whole pixels, e.g. 16 dp
     * at density 2.0 gives 32 px.
     */
    private int getPxFromDpi(Context context,int dp){
        // Converts through the display density and truncates, so fractional pixels are dropped.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, context.getResources().getDisplayMetrics()) ;
        return px;
    }

    /**
     * Keeps a reference to the given list and clears the blips, so the next draw sizes them for
     * the new list.
     */
    public void setPois(ArrayList<MosqueModel> _pois){
        pois = _pois;
        mBlips = null;
    }
}
