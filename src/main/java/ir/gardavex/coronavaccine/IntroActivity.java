/*
 * Shows a seven-page introduction built on the AppIntro library, then hands off to the login
 * screen. onCreate builds each slide, adds the slides in a fixed order, styles the bottom bar, and
 * asks for storage and camera permissions when the user leaves the permissions slide. The only way
 * out is the Done button, because Skip is turned off. onDonePressed starts LoginActivity and
 * closes this activity. The other two overrides only call the base class.
 */
package ir.gardavex.coronavaccine;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each page follows the same steps: set the title, description, image and text colours,
        // then the background, then wrap it with AppIntroFragment.newInstance and pass it to
        // addSlide. The order of the addSlide calls fixes the order of the slides, so this page is
        // slide 1.
        SliderPage page_1 = new SliderPage();
        page_1.setTitle("درباره اپلیکیشن");
        page_1.setDescription("اولین ، بهترین ، تنها ترین اپ مخصوص خدمات واکسیناسیون کرونا به زبان فارسی تا به این لحظه در ایران");
        page_1.setImageDrawable(R.mipmap.intro_s1);
        // Title and description are black here, but white on slides 2 and 6, even though every
        // slide uses the same purple_700 background. Check the contrast before changing either
        // colour.
        page_1.setTitleColor(getResources().getColor(R.color.black));
        page_1.setDescriptionColor(getResources().getColor(R.color.black));

        page_1.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_1));

        SliderPage page_2 = new SliderPage();
        page_2.setTitle("تایید دسترسی ");
        page_2.setDescription("از هموطنان گرامی خواهشمندیم تمامی دسترسی های (مجوز) که درخواست میشود را تایید بفرمایید تا اپلیکیشن بدون مشکل کار کند ");
        page_2.setImageDrawable(R.mipmap.intro_thanks);
        page_2.setTitleColor(getResources().getColor(R.color.white));
        page_2.setDescriptionColor(getResources().getColor(R.color.white));

        page_2.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_2));

        SliderPage page_3 = new SliderPage();
        page_3.setTitle("هدف اپلیکیشن");
        page_3.setDescription("راحتی هر چه بیشتر ملت عزیزمان ، آسان تر و سریع تر شدن دسترسی کاربران به خدمات واکسیناسیون کرونا ");
        page_3.setImageDrawable(R.mipmap.intro_why);
        page_3.setTitleColor(getResources().getColor(R.color.black));
        page_3.setDescriptionColor(getResources().getColor(R.color.black));

        page_3.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_3));

        SliderPage page_4 = new SliderPage();
        page_4.setTitle("تشکر و قدردانی");
        page_4.setDescription("خالی از لطف نیست که از مدافعان سلامت تشکر ویژه و خسته نباشید جانانه اعلام کرد درضمن یاد و خاطره تمام شهدای سلامت همیشه در ذهن ملت ایران هست  #قهرمانان بی ادعا");
        page_4.setImageDrawable(R.mipmap.intro_heart);
        page_4.setTitleColor(getResources().getColor(R.color.black));
        page_4.setDescriptionColor(getResources().getColor(R.color.black));

        page_4.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_4));

        SliderPage page_5 = new SliderPage();
        page_5.setTitle("انتشار حداکثری");
        page_5.setDescription("از تمامی هموطنان عزیز خواهشمندیم این اپلیکیشن را در سریع ترین زمان ممکن با اطرافیان خود به اشتراک بگذارند");
        page_5.setImageDrawable(R.mipmap.intro_share);
        page_5.setTitleColor(getResources().getColor(R.color.black));
        page_5.setDescriptionColor(getResources().getColor(R.color.black));

        page_5.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_5));

        SliderPage page_6 = new SliderPage();
        page_6.setTitle("ثبت نام");
        page_6.setDescription("هزینه ثبت نام 7,000 هزار تومان میباشد و فعلاً نسخه موجود برای سیستم عامل اندروید است . بزودی نسخه ایفون هم آماده میشود");
        page_6.setImageDrawable(R.mipmap.intro_android);
        page_6.setTitleColor(getResources().getColor(R.color.white));
        page_6.setDescriptionColor(getResources().getColor(R.color.white));

        page_6.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_6));

        SliderPage page_7 = new SliderPage();
        page_7.setTitle("سخن آخر");
        page_7.setDescription("از تمامی عزیزانی که در این مسیر ما را همراهی و حمایت می کنند سپاسگذاریم امیدواریم شایسته اعتماد شما بزرگواران باشیم");
        page_7.setImageDrawable(R.mipmap.intro_peaple);
        page_7.setTitleColor(getResources().getColor(R.color.black));
        page_7.setDescriptionColor(getResources().getColor(R.color.black));

        page_7.setBackgroundColor(getResources().getColor(R.color.purple_700));
        addSlide(AppIntroFragment.newInstance(page_7));


        // With Skip turned off, Done on the last slide is the only exit. So onSkipPressed is not
        // reached from the skip button.
        setSkipButtonEnabled(false);
        // The first colour, teal_200, marks the current slide's dot and white marks the others.
        setIndicatorColor(getResources().getColor(R.color.teal_200),getResources().getColor(R.color.white));
        isColorTransitionsEnabled();
        setBarColor(getResources().getColor(R.color.purple_500));
        setSeparatorColor(getResources().getColor(R.color.purple_700));
        // Slide number 2 is the permissions slide, built second above. If slides are reordered or
        // inserted before it, this number must change too. The true flag marks the permissions as
        // required before the user can move past that slide.
        askForPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                2, true);

    }

    /**
     * Runs when the user taps Done on the last slide.
     */
    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The base handler runs first, then the login screen starts.
        startActivity(new Intent(this,LoginActivity.class));
        // Calling finish removes this activity from the back stack, so pressing Back on the login
        // screen does not bring the introduction back.
        finish();
    }

    /**
     * This only defers to AppIntro. With Skip off in onCreate, the skip button never triggers it.
     */
    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    /**
     * This adds nothing to AppIntro's behaviour when the slide changes.
     */
    @Override
    protected void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
