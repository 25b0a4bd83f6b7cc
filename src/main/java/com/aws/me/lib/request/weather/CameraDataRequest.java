/*
 * Loads a camera for a US ZIP code over several passes through the same request object. The first
 * getData call fetches the camera's JSON description, wraps it in a Camera through
 * DirectCameraParser and downloads its static image. Each later call downloads the first listed
 * image that is still missing and re-queues the request with DataManager until the last one is
 * loaded. When a positive maximum width is set, images go through the ImageResize service. Nothing
 * is cached, so every new request fetches from the network.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.camera.Camera;
import com.aws.me.lib.data.camera.CameraParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestException;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.data.WeatherRequest;

import json.JSONArray;
import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;

public class CameraDataRequest extends WeatherRequest {
    private Camera camera;

    private String cameraId;
    /**
     * Integer.MIN_VALUE marks "no limit"; only a value above zero turns on resizing.
     */
    private int maxWidth = Integer.MIN_VALUE;
    private int maxHeight = Integer.MIN_VALUE;

    public CameraDataRequest(RequestListener rListener, Location l, String cameraId, int width, int height) throws RequestException {
        super(rListener, l);

        // These checks run after the superclass constructor has already received the location. A
        // missing ZIP code is rejected because the request URL is built from it.
        if(l == null) {
            throw new RequestException("CameraDataRequest - location can't be null");
        }
        else if(l.getZipCode() == null) {
            throw new RequestException("CameraDataRequest - zip code can't be empty (only supports US)");
        }

        this.cameraId = cameraId;
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /**
     * The shorter constructors pass a null camera id and Integer.MIN_VALUE sizes, so images are
     * fetched at full size.
     */
    public CameraDataRequest(RequestListener r, Location l) throws RequestException  {
        this(r, l, null);
    }

    public CameraDataRequest(RequestListener r, Location l, String cameraId) throws RequestException {
        this(r, l, cameraId, Integer.MIN_VALUE);
    }

    public CameraDataRequest(RequestListener r, Location l, String cameraId, int width) throws RequestException {
        this(r, l, cameraId, width, Integer.MIN_VALUE);
    }

    public Camera getCamera() {
        return camera;
    }

    public Data[] getData() {
        // Returns null until the first pass has created the camera.
        return camera != null ? new Data[]{camera.copy()} : null;
    }

    /**
     * Both cache hooks do nothing, so camera data always comes from the network.
     */
    public void cacheData(Cache c) {}

    public boolean checkCache(Cache c) {
        return false;
    }

    // PROTECTED
    protected void getData(Command cmd) throws Exception {
        try {
            // Clears the error left by an earlier pass, so the error state reflects only this
            // pass.
            clearError();

            // Build url
            if(camera == null) {
                // Example: the command's base URL plus "?zip=12345&ci=7" when a camera id was
                // given, or plus "?zip=12345" when it was not.
                String url = cmd.get(DirectCameraParser.KEY) + "?";
                url += "zip=" + location.getZipCode();
                if(cameraId != null) {
                    url += "&ci=" + cameraId;
                }

                LogImpl.getLog().debug("Camera Data: url=" + url);
                String data = Http.getAsString(url);
                JSONObject jsonObject = JSONTokenizer.parseObject(data);

                if(jsonObject != null) {
                    LogImpl.getLog().debug(jsonObject.toString());
                    camera = new Camera(new DirectCameraParser(jsonObject), location);

                    if(camera != null) {
                        String imageUrl = camera.getStaticUrl();
                        if(imageUrl != null) {
                            LogImpl.getLog().debug("Camera Data Request - default image url = " + imageUrl);
                            if(maxWidth > 0) {
                                String imageToGet = imageUrl.substring(7);
                                String imageResizeUrl = cmd.get("ImageResize");
                                imageResizeUrl += "?u=" + imageToGet;
                                imageResizeUrl += "&t=png";
                                imageResizeUrl += "&w=" + maxWidth;
                                if(maxHeight > 0) {
                                    imageResizeUrl += "&h=" + maxHeight;
                                }
                                LogImpl.getLog().debug("Camer Image - " + imageResizeUrl);
                                camera.setStaticImage(Http.getAsImage(imageResizeUrl));
                            }
                            else {
                                camera.setStaticImage(Http.getAsImage(imageUrl));
                            }
                        }
                        else {
                            LogImpl.getLog().error("Camera Data Request - Invalid static image url");
                        }
                    }
                }
            }
            else {
                // On later passes, each call fills only the first slot that still has no image,
                // then returns.
                String [] images = camera.getImageUrls();
                if(images != null) {
                    for(int i = 0; i < images.length; i++) {
                        String imageUrl = images[i];
                        LogImpl.getLog().debug("Camera Data Request - image url = " + imageUrl);
                        if(camera.getImage(i) == null) {
                            if(maxWidth > 0) {
                                String imageToGet = imageUrl.substring(7);
                                String imageResizeUrl = cmd.get("ImageResize");
                                imageResizeUrl += "?u=" + imageToGet;
                                imageResizeUrl += "&t=png";
                                imageResizeUrl += "&w=" + maxWidth;
                                if(maxHeight > 0) {
                                    imageResizeUrl += "&h=" + maxHeight;
                                }
                                LogImpl.getLog().debug("Camer Image - " + imageResizeUrl);
                            
                                camera.setImage(Http.getAsImage(imageResizeUrl), i);
                            }
                            else {
                                camera.setImage(Http.getAsImage(imageUrl), i);
                            }
                            // Re-queues this same request so the next image loads on a later pass.
                            // With three images, passes two, three and four fill slots 0, 1 and 2,
                            // and only the last of these does not re-queue.
                            if(i != images.length-1) {
                                DataManager dm = DataManager.getManager();
                                dm.addRequest(this);
                            }
                            return;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // A failure in either pass is logged and recorded with setError instead of being
            // thrown, so camera keeps whatever had loaded before the failure.
            LogImpl.getLog().error("Camera Data Request - " + e.getMessage());
            setError("Failed to load camera - " + e.getMessage());
        }
    }

    // INNER CLASS
    public class DirectCameraParser implements CameraParser {
        /**
         * The JSON fields are read by fixed keys. KEY names the command entry that holds the
         * camera service URL.
         */
        private static final String KEY = "DirectCameraParser";

        private static final String KEY_IMAGES = "imgs";
        private static final String KEY_IMAGE = "img";
        private static final String KEY_PREV = "prev";
        private static final String KEY_NEXT = "next";
        private static final String KEY_NAME = "name";

        private JSONObject jsonData;
        public DirectCameraParser(JSONObject jsonData) {
            this.jsonData = jsonData;
        }

        /**
         * Returns null when the imgs array is absent or empty; otherwise returns each element's
         * string value in order.
         */
        public String[] getImageUrls() {
            JSONArray jsonImages = jsonData.getArray(KEY_IMAGES);
            String [] imageUrls = null;
            if(jsonImages != null && jsonImages.getSize() > 0) {
                imageUrls = new String[jsonImages.getSize()];
                for(int i = 0; i < imageUrls.length; i++) {
                    imageUrls[i] = jsonImages.getString(i).getString();
                }
            }
            return imageUrls;
        }

        public String getNext() {
            JSONString next = jsonData.getString(KEY_NEXT);
            return next != null ? next.getString() : null;
        }

        public String getPrev() {
            JSONString next = jsonData.getString(KEY_PREV);
            return next != null ? next.getString() : null;
        }

        public String getName() {
            JSONString name = jsonData.getString(KEY_NAME);
            return name != null ? name.getString() : null;
        }

        public String getStaticUrl() {
            // Returns null when the img field is absent.
            return (jsonData.getString(KEY_IMAGE) != null) ? jsonData.getString(KEY_IMAGE).getString() : null;
        }
    }
}
