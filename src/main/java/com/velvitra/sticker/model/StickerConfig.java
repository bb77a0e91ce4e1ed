/*
 * Holds one parsed sticker set: a root path, sizes, an enabled flag and at most one sticker per
 * kind. The static load reads jsonPath/config.txt through ConfigReader and parses it as JSON. It
 * builds each entry of itemList into the slot its "type" names, passing jsonPath to the sticker
 * constructor. Callers get null rather than a partial config whenever the text is missing, the
 * list is empty, or any parse step throws. The remaining methods are plain accessors for the slots
 * that load fills.
 */
package com.velvitra.sticker.model;

import com.velvitra.utils.ConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerConfig {
    private String rootPath;

    /**
     * load never sets baseSize, so it stays 0 until setBaseSize is called; size comes from the
     * "size" key.
     */
    private int baseSize;
    private int size;

    /**
     * The flag starts true, but load overwrites it with isAssetsPath. StickerLoadManager passes it
     * to BitmapLoader.loadBitmap on every frame load.
     */
    private boolean enabled = true;

    private BackgroundSticker background;
    private ForegroundSticker foreground;
    private CrownSticker crown;
    private HeadSticker head;
    private EarLeftSticker earLeft;
    private EarRightSticker earRight;

    private EyeSticker eye;
    private EyeLeftSticker eyeLeft;
    private EyeRightSticker eyeRight;
    private CheekSticker cheek;

    private NoseSticker nose;
    private ClothSticker cloth;
    private HandSticker hand;
    private MouthSticker mouth;
    private MustacheSticker mustache;
    private FaceSwapSticker faceSwap;
    private MaskSticker mask;
    private MusicSticker music;

    public static StickerConfig load(String rootPath, String jsonPath, boolean isAssetsPath){
        StickerConfig config = new StickerConfig();

        // The file name is appended after a slash; for example, a jsonPath of "cat" reads
        // "cat/config.txt". Null text makes load return null.
        String jsonCfg = ConfigReader.readText(rootPath, jsonPath + "/config.txt", isAssetsPath);

        if(null != jsonCfg){
            try{
                // Set before parsing, but a later failure still returns null, so the partly built
                // object is dropped.
                config.setEnabled(isAssetsPath);
                config.setRootPath(rootPath);
                JSONObject root = new JSONObject(jsonCfg);
                // getInt throws when "size" is missing or not numeric, and the catch below turns
                // that into a null result.
                config.setSize(root.getInt("size"));

                // A missing itemList throws and an empty one returns null, so a config listing no
                // stickers is never returned.
                JSONArray itemList = root.getJSONArray("itemList");
                if(null != itemList && itemList.length() != 0){
                    for(int i = 0; i < itemList.length(); ++i){
                        // getJSONObject and getString throw for a non-object entry or a missing
                        // "type", which fails the whole load.
                        JSONObject item = itemList.getJSONObject(i);
                        String type = item.getString("type");
                        // Each type fills one slot, so a repeated type replaces the earlier
                        // sticker, and unknown types are skipped without error.
                        switch(type){
                            case "bg":
                                config.setBackground(new BackgroundSticker(jsonPath, item));
                            break;
                            case "fg":
                                config.setForeground(new ForegroundSticker(jsonPath, item));
                            break;
                            case "eye":
                                config.setEye(new EyeSticker(jsonPath, item));
                            break;
                            case "eye_left":
                                config.setLeftEye(new EyeLeftSticker(jsonPath, item));
                            break;
                            case "eye_right":
                                config.setRightEye(new EyeRightSticker(jsonPath, item));
                            break;
                            case "ear_left":
                                config.setLeftEar(new EarLeftSticker(jsonPath, item));
                            break;
                            case "ear_right":
                                config.setRightEar(new EarRightSticker(jsonPath, item));
                            break;
                            case "head":
                                config.setHead(new HeadSticker(jsonPath, item));
                            break;
                            case "nose":
                                config.setNose(new NoseSticker(jsonPath, item));
                            break;
                            case "cheek":
                                config.setCheek(new CheekSticker(jsonPath, item));
                            break;
                            case "mouth":
                                config.setMouth(new MouthSticker(jsonPath, item));
                            break;
                            case "cloth":
                                config.setCloth(new ClothSticker(jsonPath, item));
                            break;
                            case "hand":
                                config.setHand(new HandSticker(jsonPath, item));
                            break;
                            case "crown":
                                config.setCrown(new CrownSticker(jsonPath, item));
                            break;
                            case "faceswap":
                                config.setFaceSwap(new FaceSwapSticker(jsonPath, item));
                            break;
                            case "mustache":
                                config.setMustache(new MustacheSticker(jsonPath, item));
                            break;
                            case "mask":
                                config.setMask(new MaskSticker(jsonPath, item));
                            break;
                            case "music":
                                config.setMusic(new MusicSticker(jsonPath, item));
                            break;
                            default:
                            break;
                        }
                    }
                }
                else{
                    return null;
                }
            }
            catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
        else{
            return null;
        }

        return config;
    }

    /**
     * Each getter returns null for any kind the config did not list.
     */
    public BackgroundSticker getBackground() {
        return background;
    }

    public void setBackground(BackgroundSticker background) {
        this.background = background;
    }

    public ForegroundSticker getForeground() {
        return foreground;
    }

    public void setForeground(ForegroundSticker foreground) {
        this.foreground = foreground;
    }

    public CrownSticker getCrown() {
        return crown;
    }

    public void setCrown(CrownSticker crown) {
        this.crown = crown;
    }

    public HeadSticker getHead() {
        return head;
    }

    public void setHead(HeadSticker head) {
        this.head = head;
    }

    /**
     * The eye, eye_left and eye_right types fill three separate slots, read through getEye,
     * getLeftEye and getRightEye.
     */
    public EyeLeftSticker getLeftEye() {
        return eyeLeft;
    }

    public void setLeftEye(EyeLeftSticker eyeLeft) {
        this.eyeLeft = eyeLeft;
    }

    public EyeRightSticker getRightEye() {
        return eyeRight;
    }

    public void setRightEye(EyeRightSticker eyeRight) {
        this.eyeRight = eyeRight;
    }

    public EyeSticker getEye() {
        return eye;
    }

    public void setEye(EyeSticker eye) {
        this.eye = eye;
    }

    public CheekSticker getCheek() {
        return cheek;
    }

    public void setCheek(CheekSticker cheek) {
        this.cheek = cheek;
    }

    public NoseSticker getNose() {
        return nose;
    }

    public void setNose(NoseSticker nose) {
        this.nose = nose;
    }

    public ClothSticker getCloth() {
        return cloth;
    }

    public void setCloth(ClothSticker cloth) {
        this.cloth = cloth;
    }

    public EarLeftSticker getLeftEar() {
        return earLeft;
    }

    public void setLeftEar(EarLeftSticker earLeft) {
        this.earLeft = earLeft;
    }

    public EarRightSticker getRightEar() {
        return earRight;
    }

    public void setRightEar(EarRightSticker earRight) {
        this.earRight = earRight;
    }

    public HandSticker getHand() {
        return hand;
    }

    public void setHand(HandSticker hand) {
        this.hand = hand;
    }

    public FaceSwapSticker getFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(FaceSwapSticker faceSwap) {
        this.faceSwap = faceSwap;
    }

    public MaskSticker getMask() {
        return mask;
    }

    public void setMask(MaskSticker mask) {
        this.mask = mask;
    }

    public MouthSticker getMouth() {
        return mouth;
    }

    public void setMouth(MouthSticker mouth) {
        this.mouth = mouth;
    }

    public MustacheSticker getMustache() {
        return mustache;
    }

    public void setMustache(MustacheSticker mustache) {
        this.mustache = mustache;
    }

    public MusicSticker getMusic() {
        return music;
    }

    public void setMusic(MusicSticker music) {
        this.music = music;
    }

    public int getBaseSize() {
        return baseSize;
    }

    /**
     * Returns this so setBaseSize and setSize can be chained; the other setters return nothing.
     */
    public StickerConfig setBaseSize(int baseSize) {
        this.baseSize = baseSize;
        return this;
    }

    public int getSize() {
        return size;
    }

    public StickerConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * load records its rootPath argument here, while each sticker constructor receives jsonPath
     * instead.
     */
    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
