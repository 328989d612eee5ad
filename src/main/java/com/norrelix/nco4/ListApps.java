/*
 * Shows a catalogue of apps grouped into categories and opens the store page of the one tapped. A
 * spinner picks a category; its handler maps the spinner position to a category code in the
 * Category field and calls updateAdapter. updateAdapter binds that category's titles and logos to
 * the ListView and installs a click handler for the same code. The click handler uses the row
 * position as an index into the matching link array and hands the package id to showPlayStore_App.
 * The title, link and logo arrays of a category are parallel, so one index must name the same app
 * in all three.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * The layout must provide a ListView with id list and a Spinner with id sCategory; both are looked
 * up by id, and a missing id gives null, so the first call on it throws NullPointerException.
 */
public class ListApps extends Activity {
    Spinner sClass, sCategory;
    public String LOG_TAG = "ListApps";

    /**
     * Category codes are matched with String.contains, not equals, so a mode only has to include a
     * code to select its arrays, and the first matching branch wins. No code occurs inside
     * another, so the order of the branches does not change which arrays are chosen.
     */
    public static final String CAT_INDIA="IND";
    public static final String CAT_EXAM="EXAM" ;
    public static final String CAT_WORLD="WORLD";
    public static final String CAT_EBOOK="EBOOK";
    public static final String CAT_SCIENCE="SCIENCE";
    public static final String CAT_SCHOOL="SCHOOL";
    public static final String CAT_MLANG="MLANG";
    public static final String CAT_TRAVEL="TRAVEL";
    /**
     * Row labels for the India category: entry i is shown at list position i and pairs with
     * AppLink_IND[i] and AppLogo_IND[i], seven entries in each.
     */
    public static String[] AppTitle_IND = {
            "Current Affairs (India)",
            "India GK Quiz",
            "Indian History (eBook, Quiz)",
            "Indian Geography (eBook, Quiz)",
            "Indian Polity (eBook, Quiz)",
            "India Economics Quiz",
            "Income Tax (India)"
    };
    /**
     * Package ids opened when an India row is tapped. The row position indexes this array
     * directly, so an entry added, removed or moved here without the same change in the title and
     * logo arrays opens the wrong app or throws ArrayIndexOutOfBoundsException.
     */
    public static String[] AppLink_IND = {
            "com.sanaedutech.current_affairs",
            "com.sanaedutech.indiagk",
            "com.sanaedutech.indiahistory",
            "com.sanaedutech.indiageography",
            "com.sanaedutech.indianpolity",
            "com.sanaedutech.indiaeconomics",
            "com.sanaedutech.income_tax"
    };
    /**
     * World category labels, seven entries, kept in step by index with AppLink_WORLD and
     * AppLogo_WORLD.
     */
    public static String[] AppTitle_WORLD = {
            "World History Events (eBook, Quiz)",
            "World Geography (eBook, Quiz)",
            "Analogy Quiz",
            "Logical Reasoning Quiz",
            "US History",
            "UK History",
            "Nigerian History"
    };
    /**
     * Seven ids in the same order as AppTitle_WORLD.
     */
    public static String[] AppLink_WORLD = {
            "com.sanaedutech.worldhistory",
            "com.sanaedutech.worldgeography",
            "com.sanaedutech.analogy",
            "com.sanaedutech.logical_reasoning",
            "com.sanaedutech.ushistory",
            "com.sanaedutech.ukhistory",
            "com.sanaedutech.nigerianhistory"
    };
    /**
     * Seven ebook labels; the third starts with a space, which is kept as part of the text.
     */
    public static String[] AppTitle_EBOOK = {
            "Exam Tutor",
            "Vastu",
            " Beauty tips",
            "Parenting",
            "Yoga",
            "Ayurveda",
            "Pregnancy"
    };
    public static String[] AppLink_EBOOK = {
            "com.sanaedutech.exam_tutor",
            "com.sanaedutech.vastu",
            "com.sanaedutech.beauty_tips",
            "com.sanaedutech.parenting",
            "com.sanaedutech.yoga",
            "com.sanaedutech.ayurveda",
            "com.sanaedutech.pregnancy"
    };
    /**
     * Sixteen exam labels, paired by index with AppLink_EXAMS and AppLogo_EXAMS.
     */
    public static String[] AppTitle_EXAMS = {
            "RRB Railways Exam (India)",
            "UPSC/CSAT Exam (India)",
            "NDA Exam (India)",
            "AFCAT Airforce Exam",
            "CDS Exam",
            "CTET Teachers Training",
            "IBPS Bank Exam",
            "Postal Entrance Exam",
            "SSC-CGL Exam",
            "MAT Exam",
            "ACIO Exam",
            "CAPF Exam",
            "RBI Bank Exam",
            "MER Exam",
            "NER Exam",
            "CISF Exam"
    };
    /**
     * Sixteen ids, one per exam label, in the same order.
     */
    public static String[] AppLink_EXAMS= {
            "com.sanaedutech.rrb",
            "com.norrelix.upscfree",
            "com.sanaedutech.nda",
            "com.sanaedutech.afcat",
            "com.sanaedutech.cds",
            "com.sanaedutech.ctet",
            "com.sanaedutech.bankquiz",
            "com.sanaedutech.postal_entrance",
            "com.sanaedutech.ssc_cgl",
            "com.sanaedutech.mat",
            "com.sanaedutech.acio",
            "com.sanaedutech.capf",
            "com.sanaedutech.rbi",
            "com.sanaedutech.mer",
            "com.sanaedutech.ner",
            "com.sanaedutech.cisf"
    };

    /**
     * Twelve science labels, matched by index with AppLink_SCI and AppLogo_SCI.
     */
    public static String[] AppTitle_SCI = {
            "Biology eBook & Quiz",
            "Physics eBook & Quiz",
            "Chemistry eBook & Quiz",
            "Medical Quiz",
            "Physiotherapy Quiz",
            "Psychology Quiz",
            "Pharmacology Quiz",
            "Engineering Entrance Exam",
            "Medical NEET Exam",
            "Medical MCAT Exam",
            "Electrical Engineering Quiz",
            "Civil Engineering Quiz"
    };
    /**
     * Twelve ids; a row's position in AppTitle_SCI picks its entry here.
     */
    public static String[] AppLink_SCI = {
            "com.sanaedutech.biology",
            "com.sanaedutech.physics",
            "com.sanaedutech.chemistry_quiz",
            "com.sanaedutech.medical",
            "com.sanaedutech.physiotherapy",
            "com.sanaedutech.psychology",
            "com.sanaedutech.pharma",
            "com.sanaedutech.kcet",
            "com.sanaedutech.neet",
            "com.sanaedutech.mcat",
            "com.sanaedutech.electric",
            "com.sanaedutech.civil"
    };
    /**
     * The MLANG and TRAVEL arrays are empty, so choosing either category gives the adapter empty
     * arrays, and there is no valid index for the click handler to read.
     */
    public static String[] AppTitle_MLANG = {
    };
    public static String[] AppLink_MLANG= {
    };
    public static String[] AppTitle_TRAVEL = {
    };
    public static String[] AppLink_TRAVEL= {
    };


    /**
     * 35 school labels: eight IMO grades, six NSO, five IEO, five NCO, ten NCERT/CBSE and one
     * NTSE. The grades within a group are not contiguous (NSO skips grade 7), so a position cannot
     * be worked out from a grade number.
     */
    public static String[] AppTitle_SCH = {
            "IMO Maths Olympiad Grade 1",
            "IMO Maths Olympiad Grade 2",
            "IMO Maths Olympiad Grade 3",
            "IMO Maths Olympiad Grade 4",
            "IMO Maths Olympiad Grade 5",
            "IMO Maths Olympiad Grade 6",
            "IMO Maths Olympiad Grade 7",
            "IMO Maths Olympiad Grade 8",
            "NSO Science Olympiad Grade 2",
            "NSO Science Olympiad Grade 3",
            "NSO Science Olympiad Grade 4",
            "NSO Science Olympiad Grade 5",
            "NSO Science Olympiad Grade 6",
            "NSO Science Olympiad Grade 8",
            "IEO English Olympiad Grade 2",
            "IEO English Olympiad Grade 3",
            "IEO English Olympiad Grade 4",
            "IEO English Olympiad Grade 5",
            "IEO English Olympiad Grade 6",
            "NCO Cyber Olympiad Grade 2",
            "NCO Cyber Olympiad Grade 3",
            "NCO Cyber Olympiad Grade 4",
            "NCO Cyber Olympiad Grade 5",
            "NCO Cyber Olympiad Grade 6",
            "NCERT/CBSE Grade 1",
            "NCERT/CBSE Grade 2",
            "NCERT/CBSE Grade 3",
            "NCERT/CBSE Grade 4",
            "NCERT/CBSE Grade 5",
            "NCERT/CBSE Grade 6",
            "NCERT/CBSE Grade 7",
            "NCERT/CBSE Grade 8",
            "NCERT/CBSE Grade 9",
            "NCERT/CBSE Grade 10",
            "NTSE National Talent Search Exam Grade 10",
    };
    /**
     * The same 35-entry order as AppTitle_SCH; one entry equals the Java package name of these
     * classes.
     */
    public static String[] AppLink_SCH = {
            "com.norrelix.imo1",
            "com.norrelix.imo2",
            "com.norrelix.imo_new3",
            "com.norrelix.imo4",
            "com.norrelix.imo5",
            "com.norrelix.imo6free",
            "com.norrelix.imo7",
            "com.norrelix.imo8",
            "com.norrelix.nso2",
            "com.norrelix.nso3",
            "com.norrelix.nso4",
            "com.norrelix.nso5",
            "com.norrelix.nso6",
            "com.norrelix.nso8",
            "com.norrelix.ieo2",
            "com.norrelix.ieo3",
            "com.norrelix.ieo4",
            "com.norrelix.ieo5",
            "com.norrelix.ieo6",
            "com.norrelix.nco2",
            "com.norrelix.nco3",
            "com.norrelix.nco4",
            "com.norrelix.nco5",
            "com.norrelix.nco6",
            "com.sanaedutech.ncert1",
            "com.sanaedutech.ncert2",
            "com.sanaedutech.ncert3",
            "com.sanaedutech.ncert4",
            "com.sanaedutech.ncert5",
            "com.sanaedutech.ncert6",
            "com.sanaedutech.ncert7",
            "com.sanaedutech.ncert8",
            "com.sanaedutech.ncert9",
            "com.sanaedutech.ncert10",
            "com.sanaedutech.ntse",
    };



    /**
     * Drawable resource ids for the India rows, parallel to the title array. Unlike the title and
     * link arrays, the logo arrays are instance fields, built with each activity object.
     */
    Integer[] AppLogo_IND = {
            R.drawable.logo_app_current_affairs,
            R.drawable.logo_app_indiagk,
            R.drawable.logo_app_indian_history,
            R.drawable.logo_app_indian_geo,
            R.drawable.logo_app_indian_polity,
            R.drawable.logo_app_india_economics,
            R.drawable.logo_app_it,
    };

    /**
     * Seven World logos, in the same order as AppTitle_WORLD.
     */
    Integer[] AppLogo_WORLD = {
            R.drawable.logo_app_world_history,
            R.drawable.logo_app_worldgeo,
            R.drawable.logo_app_analogy,
            R.drawable.logo_app_logical_reasoning,
            R.drawable.logo_app_ushistory,
            R.drawable.logo_app_ukhistory,
            R.drawable.logo_app_nighistory,
    };

    /**
     * Seven ebook logos, matched by index with AppTitle_EBOOK.
     */
    Integer[] AppLogo_EBOOK = {
            R.drawable.logo_app_examtutor,
            R.drawable.logo_app_vastu,
            R.drawable.logo_app_beauty,
            R.drawable.logo_app_parenting,
            R.drawable.logo_app_yoga,
            R.drawable.logo_app_ayurveda,
            R.drawable.logo_app_pregnancy,
    };

    /**
     * Sixteen exam logos, in the same order as the exam titles and links.
     */
    Integer[] AppLogo_EXAMS = {
            R.drawable.logo_app_rrb,
            R.drawable.logo_app_upsc,
            R.drawable.logo_app_nda,
            R.drawable.logo_app_afcat,
            R.drawable.logo_app_cds,
            R.drawable.logo_app_ctet,
            R.drawable.logo_app_ibps,
            R.drawable.logo_app_postal,
            R.drawable.logo_app_ssc_cgl,
            R.drawable.logo_app_mat,
            R.drawable.logo_app_acio,
            R.drawable.logo_app_capf,
            R.drawable.logo_app_rbi,
            R.drawable.logo_app_mer,
            R.drawable.logo_app_ner,
            R.drawable.logo_app_cisf
    };

    /**
     * Twelve science logos, aligned with AppTitle_SCI.
     */
    Integer[] AppLogo_SCI = {
            R.drawable.logo_app_biology,
            R.drawable.logo_app_physics,
            R.drawable.logo_app_chemistry,
            R.drawable.logo_app_medical,
            R.drawable.logo_app_physio,
            R.drawable.logo_app_psycho,
            R.drawable.logo_app_pharma,
            R.drawable.logo_app_kcet,
            R.drawable.logo_app_neet,
            R.drawable.logo_app_mcat,
            R.drawable.logo_app_electric,
            R.drawable.logo_app_civil
    };
    Integer[] AppLogo_MLANG = {
    };

    Integer[] AppLogo_TRAVEL = {
    };

    /**
     * 35 school logos; the grade order here must match AppTitle_SCH and AppLink_SCH entry for
     * entry.
     */
    Integer[] AppLogo_SCH = {
            R.drawable.imo1,
            R.drawable.imo2,
            R.drawable.imo3,
            R.drawable.imo4,
            R.drawable.imo5,
            R.drawable.imo6,
            R.drawable.imo7,
            R.drawable.imo8,
            R.drawable.nso2,
            R.drawable.nso3,
            R.drawable.nso4,
            R.drawable.nso5,
            R.drawable.nso6,
            R.drawable.nso8,
            R.drawable.ieo2,
            R.drawable.ieo3,
            R.drawable.ieo4,
            R.drawable.ieo5,
            R.drawable.ieo6,
            R.drawable.nco2,
            R.drawable.nco3,
            R.drawable.nco4,
            R.drawable.nco5,
            R.drawable.nco6,
            R.drawable.logo_app_ncert1,
            R.drawable.logo_app_ncert2,
            R.drawable.logo_app_ncert3,
            R.drawable.logo_app_ncert4,
            R.drawable.logo_app_ncert5,
            R.drawable.logo_app_ncert6,
            R.drawable.logo_app_ncert7,
            R.drawable.logo_app_ncert8,
            R.drawable.logo_app_ncert9,
            R.drawable.logo_app_ncert10,
            R.drawable.logo_app_ntse,
    };
    /**
     * Current category code. It starts at CAT_SCHOOL, so onCreate binds the school list, and the
     * spinner handler overwrites it. A position the handler does not map leaves it unchanged.
     */
    String Category=CAT_SCHOOL;

    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before updateAdapter runs, because updateAdapter looks up the
        // ListView by id in it.
        setContentView(R.layout.list_apps);

        // Binds the default category before the spinner is looked up, so the list has rows before
        // any selection arrives.
        updateAdapter(Category);

        sCategory = (Spinner) findViewById(R.id.sCategory);

        sCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is tested on its own, and the else-if chain below matches nothing for
                // 0, so Category stays CAT_SCHOOL. The mapping is 1 science, 2 world, 3 ebook, 4
                // India, 5 exam, 6 MLANG and 7 travel. The tests are not in spinner order, which
                // does not matter because each position is tested once.
                if (position == 0) {
                    Category=CAT_SCHOOL;
                }
                if (position == 1) {
                    Category=CAT_SCIENCE;
                }
                else
                if (position == 3) {
                    Category=CAT_EBOOK;
                }
                else
                if (position == 2) {
                    Category=CAT_WORLD;
                }
                else
                if (position == 4) {
                    Category=CAT_INDIA;
                }
                else
                if (position == 5) {
                    Category=CAT_EXAM;
                }
                else
                if (position == 6) {
                    Category=CAT_MLANG;
                }
                else
                if (position == 7) {
                    Category=CAT_TRAVEL;
                }
                // Rebinds on every selection, even when the same position is chosen again; each
                // call builds a fresh adapter and a fresh click listener.
                updateAdapter(Category);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * mode is final so the anonymous click listener can capture it. Each listener remembers the
     * category it was made for, and setting a new one replaces the old, so the rows shown and the
     * links opened always come from the same category.
     */
    private void updateAdapter(final String mode) {

        ListView list = (ListView) findViewById(R.id.list);
        // The adapter gets only the category's title and logo arrays; the link array is read only
        // by the click handler below.
        if (mode.contains(CAT_SCIENCE)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_SCI, AppLogo_SCI);
            list.setAdapter(adapter);
        }  else if (mode.contains(CAT_SCHOOL)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_SCH, AppLogo_SCH);
            list.setAdapter(adapter);
        }  else if (mode.contains(CAT_EBOOK)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_EBOOK, AppLogo_EBOOK);
            list.setAdapter(adapter);
        }  else if (mode.contains(CAT_WORLD)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_WORLD, AppLogo_WORLD);
            list.setAdapter(adapter);
        } else if (mode.contains(CAT_INDIA)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_IND, AppLogo_IND);
            list.setAdapter(adapter);
        } else if (mode.contains(CAT_EXAM)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_EXAMS, AppLogo_EXAMS);
            list.setAdapter(adapter);
        } else if (mode.contains(CAT_MLANG)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_MLANG, AppLogo_MLANG);
            list.setAdapter(adapter);
        } else if (mode.contains(CAT_TRAVEL)) {
            ListAppAdapter adapter = new ListAppAdapter(ListApps.this, AppTitle_TRAVEL, AppLogo_TRAVEL);
            list.setAdapter(adapter);
        }
        // Installed after the adapter, whichever branch ran, and captures the same mode the
        // adapter was chosen by.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Example: with mode SCHOOL, tapping position 21 reads AppLink_SCH[21], the NCO
                // Grade 4 id, and passes it to showPlayStore_App.
                if (mode.contains(CAT_SCIENCE)) {
                    showPlayStore_App(AppLink_SCI[position]);
                } else if (mode.contains(CAT_SCHOOL)) {
                    showPlayStore_App(AppLink_SCH[position]);
                } else if (mode.contains(CAT_EBOOK)) {
                    showPlayStore_App(AppLink_EBOOK[position]);
                } else if (mode.contains(CAT_WORLD)) {
                    showPlayStore_App(AppLink_WORLD[position]);
                }else if (mode.contains(CAT_INDIA)) {
                    showPlayStore_App(AppLink_IND[position]);
                } else if (mode.contains(CAT_EXAM)) {
                    showPlayStore_App(AppLink_EXAMS[position]);
                } else if (mode.contains(CAT_MLANG)) {
                    showPlayStore_App(AppLink_MLANG[position]);
                } else if (mode.contains(CAT_TRAVEL)) {
                    showPlayStore_App(AppLink_TRAVEL[position]);
                }
            }
        });
    }

    /**
     * Opens the store entry for a package id. It first tries a market scheme details URI with id
     * set to link, which resolves only when an app on the device handles that scheme. If none
     * does, startActivity throws ActivityNotFoundException, and the same id is opened as an https
     * address on the Google Play website. An exception from that second call is not caught here.
     */
    public void showPlayStore_App(String link) {
        try {
            startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id="+link)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+link)));
        }
    }

}
