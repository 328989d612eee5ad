/*
 * Shows one study text as a series of pages the user moves through with Previous and Next buttons
 * or a seek bar, and can optionally read each page aloud. onCreate loads a text resource named in
 * the launching intent and splits it with parsePages into the shared heading, para and mediapath
 * arrays, all indexed by page number from 1. Each navigation path sets pageCurrent and then calls
 * updatePage, which fills the views and calls setImage and speakPage for that page. For
 * non-premium users, updatePage also checks for a network before each page change and calls
 * LocalAds.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class StudyPage extends Activity
{
    private String ReceivedName;
    private String Title;

    public String LOG_TAG = "StudyPage";
    public int MAX_ALLOWED_Q = 1000;
    /**
     * pageTotal is the page count from parsePages, pageCurrent is the page being asked for, and
     * pageShown is the last page updatePage actually displayed; it stays 0 until the first page is
     * shown.
     */
    private int pageTotal, pageCurrent, pageShown;
    private TextView tTitle,tCategory,tPara,tPageCount;
    private Button bNext,bPrevious;
    private SeekBar seekBar;
    private ImageButton bFontSize, bSpeech;
    /**
     * Is true only while the user's finger is on the seek bar, so the setProgress calls from
     * setSeekBar do not move to a new page again.
     */
    private boolean userChanging=false;
    /**
     * Font step from 0 to 4, starting at 1; the font button cycles it and resizes the body text to
     * match.
     */
    private int fontSize= 1;
    /**
     * Image size step 0, 1 or 2; each step gives setImage larger bounds as percentages of the
     * screen.
     */
    private int imageSize= 0;
    private boolean bSpeechEnabled = false;
    ImageView imageQ;
    RelativeLayout imgHolder;
    TextToSpeech textToSpeech;

    /**
     * Page-indexed arrays filled by parsePages; index 0 gets any lines before the first heading,
     * so the text may hold at most MAX_ALLOWED_Q headings.
     */
    private String [] para       = new String[MAX_ALLOWED_Q+1];
    private String [] heading    = new String[MAX_ALLOWED_Q+1];
    private String [] mediapath  = new String[MAX_ALLOWED_Q+1];

    private ScrollView sView;

    /**
     * Screen size in pixels, read once in onCreate and used by setImage to bound images.
     */
    public int displayWidth=0;
    public int displayHeight=0;

    AdRequest adRequest;
    AdView adView = null; //adv
    LinearLayout lAdv;
    long adTime=0;
    long adInterstitialShownTime=0;

    public boolean internetConnected=false;

    boolean otherLanguageRender = false;

    Long startTime = 0l;


    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        int res=0;

        Intent i = getIntent();
        bundle = i.getExtras();

        // The resource name arrives as the "ResourceID" extra; with no extras, nothing is loaded.
        if( bundle == null ) return;
        ReceivedName=bundle.getString("ResourceID");

        if( ReceivedName != null ) {
            Title=bundle.getString("Title");   //subject name passed
            String destring = Utils.readTxtFromResource(getApplicationContext(), ReceivedName);
            // Parsing runs before setContentView, so bad content ends the activity before any
            // layout is built.
            pageTotal= parsePages(destring); // get the actual no of pages !
        }

        if(pageTotal==0 || Title==null) {
            Toast.makeText(getApplicationContext(), "Pages not found", Toast.LENGTH_SHORT).show();
            Log.w(LOG_TAG, "onCreate: Parsing failed, no materials found - Exit "+pageTotal);
            finish();
            return;
        }

        if( Title.isEmpty() ) {
            Toast.makeText(getApplicationContext(), "Content seems to be invalid !", Toast.LENGTH_SHORT).show();
            Log.w(LOG_TAG, "onCreate: Parsing failed, no title found - Exit");
            finish();
            return;
        }

        setContentView(R.layout.study_page);

        bPrevious= (Button)findViewById(R.id.previous);
        bNext= (Button)findViewById(R.id.next);
        bFontSize= (ImageButton)findViewById(R.id.fontsize);
        seekBar= (SeekBar) findViewById(R.id.sSeekBar);
        tTitle= (TextView)findViewById(R.id.examTitle);
        tCategory= (TextView)findViewById(R.id.heading);
        tPara= (TextView)findViewById(R.id.para);
        tPageCount= (TextView)findViewById(R.id.pageCount);
        sView=(ScrollView)findViewById(R.id.sPage);
        imgHolder= (RelativeLayout)findViewById(R.id.image_view_holder);
        imageQ= new ImageView(this);

        //speech option
        bSpeech = (ImageButton)findViewById(R.id.bSpeech);
        // The speech button stays hidden until the speech engine reports that it started and the
        // English (India) language was accepted.
        bSpeech.setVisibility(View.INVISIBLE);

        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    if(status != TextToSpeech.ERROR){
                        try {
                            textToSpeech.setLanguage( new Locale("en", "IN"));
                            bSpeech.setVisibility(View.VISIBLE);
                        } catch(IllegalArgumentException e) {
                            bSpeech.setVisibility(View.GONE);
                        }
                    } else bSpeech.setVisibility(View.GONE);
                }
            }
        });

        //adv layout
        lAdv= (LinearLayout)findViewById(R.id.ll_advertising);            //linear layout advertising
        // Free users get a banner ad plus LocalAds set-up. Premium users get the ad strip hidden,
        // and the bottom button row is pinned to the parent's bottom so it fills the freed space.
        if (! Options.mIsPremium) {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adTime = System.currentTimeMillis() / 1000l;
            LocalAds.initAd(this);
            LocalAds.loadAd(this);
        } else {
            lAdv.setVisibility(View.GONE);
            LinearLayout subL= (LinearLayout)findViewById(R.id.ll_lastbuttons);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)subL.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   //bottom of parent
            subL.setLayoutParams(params);
        }

        DisplayMetrics dispMetrics= new DisplayMetrics();    //re-orient image size to fit screen
        getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
        displayWidth= dispMetrics.widthPixels;
        displayHeight= dispMetrics.heightPixels;

        // The title is set once; updatePage then fills page 1 and setSeekBar puts the bar at 0.
        pageCurrent= 1;
        updateExamPage();
        updatePage(1);
        setSeekBar(1);

        imgHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap on the image cycles its size 0, 1, 2, 0 and redraws the current page's
                // image at the new bounds.
                if (imageSize == 0) imageSize = 1;
                else if (imageSize == 1) imageSize = 2;
                else if (imageSize == 2) imageSize = 0;
                if (mediapath[pageCurrent] != null) setImage(null, mediapath[pageCurrent]);
            }
        });

        bFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Works in pixels from the current size: steps 1 to 4 each add 2px, and the tap
                // from step 4 takes off 8px and returns to step 0. From a start size S the cycle
                // is S+2, S+4, S+6, S-2, then S again.
                float size= tPara.getTextSize();
                switch (fontSize) {
                    case 0: //small
                    case 1: //medium
                    case 2: //large
                    case 3: //xlarge
                        size += 2;
                        fontSize++;
                        break;
                    case 4: //back to small
                        size -= 8;
                        fontSize=0;
                        break;
                }
                tPara.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
        });

        bPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Out-of-range taps are ignored, so pageCurrent stays between 1 and pageTotal.
                if(pageCurrent<=1) return;
                pageCurrent--;
                updatePage(pageCurrent);
                setSeekBar(pageCurrent);
            }
        });

        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(pageCurrent>=pageTotal) return;
                pageCurrent++;
                updatePage(pageCurrent);
                setSeekBar(pageCurrent);
            }
        });

        bSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Turning speech off flushes the queue with an empty string, which stops any
                // reading in progress. Turning it on reads the current page at once.
                if (bSpeechEnabled) {
                    bSpeechEnabled = false;
                    bSpeech.setBackgroundResource(R.drawable.logo_speech_disabled);
                    speakThis("", TextToSpeech.QUEUE_FLUSH);
                } else {
                    bSpeechEnabled = true;
                    bSpeech.setBackgroundResource(R.drawable.logo_speech);
                    speakPage();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
            {
                if (!userChanging) return;
                int page=1;
                // Maps the percentage back to a page: with 40 pages, progress 50 gives 40*50/100 =
                // 20, and progress 1 gives 0, which is raised to 1. Only the page changes here;
                // the bar itself is left where it was dragged.
                if (progress > 0)
                    page = pageTotal* progress/100;
                if(page<1) page=1;
                pageCurrent=page;
                updatePage(page);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                userChanging= true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                userChanging= false;
            }
        });

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first instead of leaving straight away.
        showAbortMessage();
    }

    public void showAbortMessage(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Abort");
        alertbox.setMessage("Exit this study-page ?")
                .setCancelable(false)
                .setPositiveButton("Yes, Exit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LocalAds.showAd(StudyPage.this, true);
                                // Calls the Activity's own back handling, not this class's
                                // override, so the dialog is not shown again and the activity
                                // finishes.
                                StudyPage.super.onBackPressed();
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertbox.show();
    }

    @Override
    public void onPause(){
        // Speech stops when the screen leaves the foreground, and the engine is released in
        // onDestroy.
        if (textToSpeech != null) textToSpeech.stop();
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView!=null) adView.resume();
    }

    @Override
    public void onDestroy(){
        if (adView != null) adView.destroy();
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event ) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.v(LOG_TAG, "onKeyDown; Home button pressed during exam");
        }
        return super.onKeyDown(keyCode, event);
    }



    public void updateExamPage()
    {
        tTitle.setText(Title);
    }

    /**
     * Expects pageCurrent to be set to Page already, because speakPage reads the text at
     * pageCurrent.
     */
    public void updatePage(int Page)
    {
        if (Page==pageTotal+1) {
            Toast.makeText(this, "Last page reached !" , Toast.LENGTH_SHORT).show();
            return;
        }

        if(pageTotal<=0 || Page>pageTotal) {
            return;
        }

        if(!Options.mIsPremium)
        {
            // For free users with no network, the page does not change, and pageCurrent goes back to
            // the page on show (0 before the first). A dragged seek bar stays where it was dragged.
            if(! Utils.isNetwork(getApplicationContext())) {
                Utils.showMsgInternet(this, Utils.MSG_INTERNET);
                pageCurrent = pageShown;
                return;
            }

            LocalAds.showAd(this, false);
        }

        // Each new page starts scrolled to the top.
        sView.smoothScrollTo(0,0);
        tPageCount.setText("Page."+Page+"/"+pageTotal);
        pageShown = Page;

        // A page with no heading keeps the heading from the previous page.
        if(heading[Page]!=null && !heading[Page].isEmpty()) tCategory.setText(heading[Page]);
        if(para[Page]!=null && para[Page]!="") {
            // Plain text lines were joined with <br> tags by parsePages, so HTML rendering turns
            // them into line breaks.
            tPara.setText(getNormalString(para[Page]));
        } else tPara.setText("");

        if(mediapath[Page]!=null) {
            setImage(null, mediapath[Page]);
        } else setImage(null, null);

        speakPage();
    }

    private void speakPage(){
        if (bSpeechEnabled && textToSpeech != null) {
            // The spoken text is the HTML-rendered page, so tags are not read out; QUEUE_FLUSH
            // drops any earlier page still being spoken.
            if (para[pageCurrent] != null) speakThis(getNormalString(para[pageCurrent]).toString(),TextToSpeech.QUEUE_FLUSH);
            else speakThis("", TextToSpeech.QUEUE_FLUSH);
        }
    }

    private void setSeekBar(int Page)
    {
        // Progress is a percentage: page 1 gives 0, the last page gives 100, and page 10 of 40
        // gives 10*100/40 = 25.
        int p=100;
        if (Page<=1) p= 0;
        else {
            if (Page < pageTotal) p= Page*100 / pageTotal;
        }
        seekBar.setProgress(p);
    }


    /**
     * Every call in this class passes null for url, so images come from raw resources by name. Two
     * nulls clear the holder with a blank 1x1 view.
     */
    private void setImage(String url, String ResId)
    {
        //check if children are present, if yes then remove
        if(imgHolder.getChildCount()>0) imgHolder.removeAllViewsInLayout();
        Bitmap bitmap;
        if(url==null && ResId==null) {
            imageQ.setLayoutParams(new RelativeLayout.LayoutParams(1,1));
            imageQ.setImageBitmap(null);
            imgHolder.addView(imageQ);
            return;
        }
        int id=0;
        // Step 0 bounds: minimum width 52%, maximum width 72%, and maximum height 60% of the
        // screen. The larger steps raise all three.
        int w= 52*displayWidth/100;
        int wMax= 72*displayWidth/100;
        int h= 60* displayHeight/100;

        if(imageSize==1) {
            w= 67*displayWidth/100;
            wMax= 82*displayWidth/100;
            h= 75* displayHeight/100;
        }

        if(imageSize==2) {
            w= 80*displayWidth/100;
            wMax= 98*displayWidth/100;
            h= 85* displayHeight/100;
        }

        if(url!=null) {
            File imgFile = new File(url);
            if (imgFile.exists())  bitmap = BitmapFactory.decodeFile(url);
            else bitmap = null;
        }
        else {
            // Looks the name up among the raw resources; 0 means no such resource, and the holder
            // is left empty.
            id= getResources().getIdentifier(ResId, "raw", getPackageName());
            if (id == 0) {
                showBrokenImage();
                return;
            }
            InputStream raw = getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(raw);
            try { raw.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        if(bitmap==null){
            showBrokenImage();
            Log.w(LOG_TAG, "setImage: Image null, not found !" );
            return;
        }

        int ww=bitmap.getWidth();
        int hh=bitmap.getHeight();

        // Scales in integer steps while keeping the aspect ratio. First it widens to the minimum
        // width, then it narrows to the maximum width, and then it fits the height. On a 1000x600
        // screen at step 0, a 400x300 image becomes 520x390 and then 480x360, with h=360.
        if(ww<w)  { hh=hh*w/ww; ww=w; }
        if(ww>wMax) {   hh=hh*wMax/ww; ww=wMax;  }
        if(hh>h) { ww=ww*h/hh; hh=h; }

        imageQ.setLayoutParams(new RelativeLayout.LayoutParams(ww,hh));
        imageQ.setImageBitmap(bitmap);
        imgHolder.addView(imageQ);

    }

    private void showBrokenImage(){
        return;
    }


    /**
     * Lines beginning "** HEAD=" start a new page and give its heading. "** IMG=" sets the page's
     * image name, and "** PARA=" replaces its text. Any other line is appended to the page text
     * after a <br>. Returns the number of headings, which is the page count.
     */
    public int parsePages(String s) {
        String line;
        String[] lines;
        int page=0;

        if( s==null ) {
            Log.w(LOG_TAG, "parsePages: Empty runtext1 passed");
            return 0;
        }

        lines=s.split("\n");

        for(int i=0; i<lines.length; i++)
        {
            line=lines[i];

            if(line.regionMatches(0,"** HEAD=",0,8) ) {
                page++;
                heading[page]= line.substring(8).trim();
            }
            else if(line.regionMatches(0, "** IMG=",0,7) ) {
                mediapath[page]= line.substring(7).trim().toString();
                int len= mediapath[page].length();
                // Names longer than five characters lose their last four, such as "chart.png"
                // becoming "chart", so the name matches a raw resource name with no extension.
                if (len>5) mediapath[page]= mediapath[page].substring(0,len-4).toString();
               }
            else if(line.regionMatches(0,"** PARA=",0,8) ) {
                // A PARA value of three characters or fewer is ignored and leaves the page text as
                // it was.
                if(line.substring(8).trim().length()>3) para[page]= line.substring(8).trim();
            }
            else para[page]= (para[page]==null ? "" : para[page])+"<br>"+line;

        }

        return page;
    }


    private String readLocalFile(String filepath)
    {
        String content="";
        // A missing file gives an empty string, and so does any read error caught below.
        if(!getBaseContext().getFileStreamPath(filepath).exists()) return content;

        try {
            FileInputStream fis =   openFileInput(filepath);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line+"\n");
            }
            bufferedReader.close();
            isr.close();
            fis.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Spanned getNormalString(String text)
    {
        // API 24 and later need an explicit mode flag; older versions use the one-argument call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    public void speakThis(String speech, int queueMode){
        // API 21 added the speak overload that takes a Bundle and an utterance id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textToSpeech.speak(speech, queueMode, null, null);
        } else {
            textToSpeech.speak(speech, queueMode, null);
        }
        return;
    }


}
