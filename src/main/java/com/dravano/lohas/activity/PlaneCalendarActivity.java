/*
 * Lets the user pick one date, or a departure date and a return date, from a swipeable ten-month
 * calendar, and posts the choice on the EventBus. onCreate first looks up the views, then wires
 * the buttons, then reads the intent; after that, setVpContent builds one 42-cell grid per month
 * with getDateList and getWeek and keeps each grid's bean in dateMap by page index. Taps on grid
 * cells move the count field from 1 to 3, store the picks in checkin and checkout, and record the
 * marked cells in markedViews. The page listener keeps currentYear and currentMonth in step with
 * the visible page, and the click handlers build their date strings from those two fields. Confirm
 * posts only once count reaches 3, and clear resets count and hides the marks.
 */
package com.dravano.lohas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.AdViewPagerAdapter;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CalendarBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.calendarDate;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.HeadGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The boolean extra mutil chooses between two-date mode, where cells are marked 出 then 返, and
 * single-date mode, where one cell is marked 出. The fields below are shared by every click handler
 * and by the page listener.
 */
public class PlaneCalendarActivity extends baseActivity {


    private ViewPager vp_calendar;//用于显示日历页面的viewPager
    private TextView tv_currentdate;//日历上方的年份和月份
    private ImageButton img_left;//左箭头
    private ImageButton img_right;//右箭头
    private ImageButton img_back;//返回键图标
    private Button img_clear;//清除按钮
    private TextView tv_checkin_date;//入住日期
    private TextView tv_checkout_date;//离开日期
    private TextView tv_checkin_week;//入住星期
    private TextView tv_checkout_week;//离开星期
    private TextView tv_count;//入住时间
    private Button btn_confirm;//确定按钮


    /**
     * These are the single-date header views. They are also refreshed in two-date mode, where that
     * header is hidden.
     */
    private TextView tv_one_path_date;
    private TextView tv_one_path_week;

    private Toolbar toolbar;
    //传过来的数据
    private String checkin;
    /**
     * checkin and checkout start as the yyyy-MM-dd extras, or as 年月日 strings built in setVpContent
     * when either extra is missing. Clicks replace them with zero-padded yyyy年MM月dd日 strings. In
     * single mode the picked date is stored in checkout.
     */
    private String checkout;
    /**
     * True for two-date mode. ensureUI reads it from the intent, and it defaults to false.
     */
    private boolean mutil;

    //ViewPager中数据容器
    private List<View> viewList = null;

    /**
     * Maps a ViewPager page index (0 to 9) to the bean that built that page's grid. Click handlers
     * use it to look up a cell's date, its check flag and the page's nextMonth boundary through
     * vp_calendar.getCurrentItem() and the clicked position.
     */
    private Map<Integer, CalendarBean> dateMap;

    /**
     * Reaching 3 means the selection is complete: further cell taps are ignored in both modes, and
     * confirm is allowed.
     */
    private int count = 1;//计数,为1时点击第一次,为2时点击第二次，为3时点击第三次

    /**
     * Holds the RelativeLayout cells whose tv_shape currently shows a 出 or 返 marker, so the clear
     * button can hide them.
     */
    private ArrayList<View> markedViews = new ArrayList<>();

    /**
     * Only one of these two headers is visible, chosen by mutil in ensureUI: the first is for
     * single-date mode, the second for two-date mode.
     */
    private RelativeLayout rl_one_path_head;
    private LinearLayout ll_go_back_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_picket);

        // The order matters. bindListner and ensureUI use the views found here, and ensureUI reads
        // the intent before setVpContent relies on checkin, checkout and mutil.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        vp_calendar = (ViewPager) findViewById(R.id.vp_calendar);
        tv_currentdate = (TextView) findViewById(R.id.tv_currentdate);
        img_left = (ImageButton) findViewById(R.id.img_left);
        img_right = (ImageButton) findViewById(R.id.img_right);
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_clear = (Button) findViewById(R.id.img_clear);
        tv_checkin_date = (TextView) findViewById(R.id.tv_checkin_date);
        tv_checkin_week = (TextView) findViewById(R.id.tv_checkin_week);
        tv_checkout_date = (TextView) findViewById(R.id.tv_checkout_date);
        tv_checkout_week = (TextView) findViewById(R.id.tv_checkout_week);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        rl_one_path_head = (RelativeLayout) findViewById(R.id.rl_one_path_head);
        ll_go_back_head = (LinearLayout) findViewById(R.id.ll_go_back_head);

        tv_one_path_date = (TextView) findViewById(R.id.tv_one_path_date);
        tv_one_path_week = (TextView) findViewById(R.id.tv_one_path_week);
    }

    @Override
    public void bindListner() {
        //左箭头点击事件，当被点击时使页面往左边移动1个页面
        img_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving one page makes onPageScrolled shift the header month by one. On the first
                // or last page, ViewPager clamps the index, so the pager stays where it is.
                int currentItem = vp_calendar.getCurrentItem();
                vp_calendar.setCurrentItem(currentItem - 1);
            }
        });
        //右箭头点击事件，当被点击时使页面往右边移动1个页面
        img_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = vp_calendar.getCurrentItem();
                vp_calendar.setCurrentItem(currentItem + 1);
            }
        });
        //返回键点击事件
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //清除按钮的点击事件
        img_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting count back to 1 lets the next tap start a new selection in either mode.
                count = 1;
                // Hides the tv_shape marker of every cell recorded in markedViews.
                for (int m = 0; m < markedViews.size(); m++) {
                    TextView textView= (TextView) ((RelativeLayout) markedViews.get(m)).findViewById(R.id.tv_shape);
                    textView.setVisibility(View.GONE);
                }
                // Two-date mode resets the pair to today and the day after and shows a one-day
                // span. substring(5) cuts off the first five characters, which are the year and 年.
                if(mutil){
                    PlaneCalendarActivity.this.checkin = DateTimeUtil.getCurrentMonthCH();
                    PlaneCalendarActivity.this.checkout = DateTimeUtil.addDate(PlaneCalendarActivity.this.checkin, 1);
                    tv_checkin_date.setText(PlaneCalendarActivity.this.checkin.substring(5));
                    tv_checkout_date.setText(PlaneCalendarActivity.this.checkout.substring(5));

                    tv_one_path_date.setText(PlaneCalendarActivity.this.checkin.substring(5));

                    tv_checkin_week.setText(DateTimeUtil.CHGetWeek(PlaneCalendarActivity.this.checkin));
                    tv_checkout_week.setText(DateTimeUtil.CHGetWeek(PlaneCalendarActivity.this.checkout));

                    tv_one_path_week.setText(DateTimeUtil.CHGetWeek(PlaneCalendarActivity.this.checkin));

                    tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(PlaneCalendarActivity.this.checkout, PlaneCalendarActivity.this.checkin)
                            + "天");
                }else{
                    // Single mode only redraws its header from checkin, read as yyyy-MM-dd. Any
                    // exception from the conversion is caught and printed.
                    try {
                        tv_one_path_date.setText(DateTimeUtil.anyStrToStr(PlaneCalendarActivity.this.checkin,"yyyy-MM-dd","yyyy年MM月dd日").substring(5));
                        tv_one_path_week.setText(DateTimeUtil.GetWeek(PlaneCalendarActivity.this.checkin,"yyyy-MM-dd"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        //确定按钮的点击事件
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm only acts after a complete pick; otherwise a message asks for a valid
                // time.
                if (count == 3) {
                    DafultMessageEvent dafultMessageEvent = new DafultMessageEvent();
                    // TAG lets subscribers tell this event apart. In two-date mode both dates are
                    // sent; in single mode the one picked date, held in checkout, is sent as
                    // checkin.
                    dafultMessageEvent.TAG = "PlaneCalendarActivity";
                    try {
                        if (mutil) {
                            dafultMessageEvent.checkin = DateTimeUtil.strTostr(checkin);
                            dafultMessageEvent.checkout = DateTimeUtil.strTostr(checkout);
                        } else {
                            dafultMessageEvent.checkin = DateTimeUtil.strTostr(checkout);
                        }
                        // The event is posted before finish so the receiving screen gets the
                        // dates. If a conversion throws, the screen still closes but nothing is
                        // posted.
                        EventBus.getDefault().post(dafultMessageEvent);
                        PlaneCalendarActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlaneCalendarActivity.this.finish();
                    }


                } else {
                    showMessage("请输入正确的时间");
                }
            }
        });
    }
    @Override
    public void ensureUI() {
        // mutil defaults to false. checkIn and checkOut may be absent, and if either one is,
        // setVpContent falls back to today and the next day.
        mutil = getIntent().getBooleanExtra("mutil", false);
        checkin = getIntent().getStringExtra("checkIn");
        checkout = getIntent().getStringExtra("checkOut");


        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        if(mutil){
            rl_one_path_head.setVisibility(View.GONE);
            ll_go_back_head.setVisibility(View.VISIBLE);
        }else{
            rl_one_path_head.setVisibility(View.VISIBLE);
            ll_go_back_head.setVisibility(View.GONE);
        }


        /**
         * 如果intent中传了数据，则显示入住天数
         */
        if (checkin != null && checkout != null) {

            // The day count is drawn here only when both extras were passed.
            tv_count.setText("共" + DateTimeUtil.getTwoDayIntervalBy(checkout, checkin)
                    + "天");
        }

        // Must run after the extras are read, because it chooses between the default dates and the
        // passed ones.
        setVpContent();

    }

    //日历网格适配器
    CommonAdapter dateAdapter;

    //日历上方标记的年月份
    private int currentYear;
    /**
     * The year and month shown above the pager. They start at today's month and follow page
     * scrolls. Clicks build dates from them, so they have to match the visible page.
     */
    private int currentMonth;

    //计算被选中的年月
    private int selectYear;
    /**
     * The month being built by the loop in setVpContent. It advances after each page, rolling from
     * December into January of the next year.
     */
    private int selectMonth;
    /**
     * The departure date picked in two-date mode, stored as a zero-padded 年月日 string. The return
     * pick is measured against it.
     */
    private String currentDate;
    //当前页月份1号所在的星期
    private int firstWeekday;
    //今天在当月网格中的位置
    private int todayPosition;

    /**
     * Builds all ten month pages up front, fills the date headers, and installs the pager adapter
     * and the page listener. It needs checkin, checkout and mutil already set, and it fills
     * dateMap and viewList, which the click handlers and page listener read.
     */
    private void setVpContent() {

        viewList = new ArrayList<View>();
        dateMap = new HashMap<>();
        View vpView = null;
        /**
         *得到当前的年，当前的月，当前的日
         */
        String dateStr = DateTimeUtil.getCurrentMonth();
        // The getCurrentMonth string is parsed by position: the first four characters are the
        // year, the next two the month, and the rest the day. Integer.valueOf drops any leading
        // zero.
        int year = Integer.valueOf(dateStr.substring(0, 4));
        int month = Integer.valueOf(dateStr.substring(4, 6));
        int date = Integer.valueOf(dateStr.substring(6));

        /**
         * 如果intent中没有传数据，则默认为当前日期
         */
        if (checkin == null || checkout == null) {
            // Built without zero padding, so month 3 and day 7 give 3月7日 after the year and 年.
            // substring(5) then cuts off the four-digit year and 年.
            checkin = year + "年" + month + "月" + date + "日";
            PlaneCalendarActivity.this.checkout = DateTimeUtil.addDate(checkin, 1);

            tv_checkin_date.setText(checkin.substring(5));
            tv_checkout_date.setText(PlaneCalendarActivity.this.checkout.substring(5));

            tv_one_path_date.setText(checkin.substring(5));

            tv_checkin_week.setText(DateTimeUtil.CHGetWeek(checkin));
            tv_checkout_week.setText(DateTimeUtil.CHGetWeek(PlaneCalendarActivity.this.checkout));


            tv_one_path_week.setText(DateTimeUtil.CHGetWeek(checkin));


            tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(PlaneCalendarActivity.this.checkout, checkin)
                    + "天");
        } else {
            try {
                // Passed dates arrive as yyyy-MM-dd and are shown in 年月日 form without the year.
                tv_checkin_date.setText(DateTimeUtil.anyStrToStr(checkin, "yyyy-MM-dd", "yyyy年MM月dd日").substring(5));
                tv_checkout_date.setText(DateTimeUtil.anyStrToStr(checkout, "yyyy-MM-dd", "yyyy年MM月dd日").substring(5));
                tv_one_path_date.setText(DateTimeUtil.anyStrToStr(checkin, "yyyy-MM-dd", "yyyy年MM月dd日").substring(5));
                tv_checkin_week.setText(DateTimeUtil.GetWeek(checkin, "yyyy-MM-dd"));
                tv_checkout_week.setText(DateTimeUtil.GetWeek(checkout, "yyyy-MM-dd"));
                tv_one_path_week.setText(DateTimeUtil.GetWeek(checkin, "yyyy-MM-dd"));

                tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin)
                        + "天");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The select fields walk forward one month per page, while the current fields stay on the
        // first page's month for the header.
        selectYear = year;
        selectMonth = month;
        currentYear = year;
        currentMonth = month;
        tv_currentdate.setText(currentYear + "年" + currentMonth + "月");

        /**
         * 向viewList中填充View，添加 10 个月的数据；
         */
        for (int i = 0; i < 10; i++) {


            // Each pass inflates one month grid, and page i shows the month i months after
            // today's.
            vpView = View.inflate(mContext, R.layout.grid_calendar, null);

            final HeadGridView gv = (HeadGridView) vpView.findViewById(R.id.gridview);

            //当前页月份1号是星期几
            firstWeekday = getWeek(selectYear, selectMonth, 1);


            // Only the first page disables the days before today and highlights today.
            // todayPosition counts the leading filler cells first: if the 1st falls on a Wednesday
            // (firstWeekday 3) and today is the 10th, today's cell is 3 + 10 - 1 = 12.
            if (i == 0) {
                // 添加当月
                todayPosition = firstWeekday + date - 1;
                CalendarBean dateList = getDateList(selectYear, selectMonth, date);
                dateMap.put(i, dateList);
                // Each page gets its own adapter instance, attached to this page's grid before the
                // next pass replaces the dateAdapter field. Cells with check false are drawn
                // disabled.
                dateAdapter = new CommonAdapter<calendarDate>(mContext, dateList.dateList, R.layout.item_grid_calendar) {
                    @Override
                    public void convert(ViewHolder holder, calendarDate item, int position) {
                        holder.setText(R.id.tv_date, item.date + "");
                        holder.setViewEnable(R.id.tv_date, item.check);
                        holder.setViewEnable(R.id.rl_main, item.check);
                        // todayPosition is read when a cell is drawn, after the loop has finished.
                        // It is only assigned on page 0, so it still holds that page's value.
                        if (position == todayPosition) {
                            holder.setText(R.id.tv_date, "今");
                            holder.setTextColorAndSize(R.id.tv_date, Color.parseColor("#fc8261"),
                                    20.0F);

                        }

                    }
                };

            } else {
                // 添加下个月
                CalendarBean dateList = getDateList(selectYear, selectMonth, 0);
                // Later pages pass 0, so every day of the month is enabled and only the filler
                // cells are disabled.
                dateMap.put(i, dateList);
                dateAdapter = new CommonAdapter<calendarDate>(mContext, dateList.dateList, R.layout.item_grid_calendar) {
                    @Override
                    public void convert(ViewHolder holder, calendarDate item, int position) {
                        holder.setText(R.id.tv_date, item.date + "");
                        holder.setViewEnable(R.id.tv_date, item.check);
                        holder.setViewEnable(R.id.rl_main, item.check);

                    }
                };

            }
            //GridView 的点击事件
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The clicked cell is read through the current page's bean, so position indexes
                // the same 42-entry list that backs this grid.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    if (mutil) {
                        // This is the first pick in two-date mode. Only enabled cells count, so
                        // taps on fillers and past days are silently ignored.
                        if (count == 1 && dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check) {//count==1时设置起始时间
                            RelativeLayout re = (RelativeLayout) view;
                            TextView textView = (TextView) re.findViewById(R.id.tv_shape);// 设置选中效果
                            textView.setText("出");
                            textView.setVisibility(View.VISIBLE);
                            //选中的项加入焦点组中方便清空
                            markedViews.add(re);

                            // The next tap sets the return date.
                            count = 2;
                            String tempMonth = currentMonth + "";
                            String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                            // The year and month come from the header fields, not from the page's
                            // bean. Month and day are padded to two digits, so month 3 and day 7
                            // become 03月07日.
                            currentDate = currentYear + "年" + (tempMonth.length() <= 1 ? "0" + tempMonth : tempMonth) + "月" + (tempDate.length() <= 1 ? "0" + tempDate : tempDate) + "日";
                            checkin = currentDate;
                            tv_checkin_date.setText(currentDate.substring(5));
                            tv_checkin_week.setText(DateTimeUtil.CHGetWeek(currentDate));
                            tv_one_path_date.setText(currentDate.substring(5));
                            tv_one_path_week.setText(DateTimeUtil.CHGetWeek(currentDate));

                        } else if (count == 2) {//count==2设置离开时间

                            // A disabled cell before the page's nextMonth is a leading filler or a
                            // past day, so it is refused.
                            if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && position < Integer.parseInt(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                showMessage("请选择正确的时间");
                            } else {

                                RelativeLayout re;
                                TextView textView;
                                String tempYear;
                                String tempMonth;
                                // A disabled cell from the page's nextMonth on is a trailing
                                // filler from the next month. December rolls over to January of
                                // the next year.
                                if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && position >= Integer.parseInt(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                    // For example, on a December page a trailing 3 becomes January
                                    // 3 of the next year, written 01月03日.
                                    if (currentMonth != 12) {
                                        tempYear = currentYear + "";
                                        tempMonth = currentMonth + 1 + "";
                                    } else {
                                        tempYear = currentYear + 1 + "";
                                        tempMonth = "1";
                                    }
                                } else {
                                    tempYear = currentYear + "";
                                    tempMonth = currentMonth + "";
                                }
                                String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                                String adjustDate = tempYear + "年" + (tempMonth.length() <= 1 ? "0" + tempMonth : tempMonth) + "月" + (tempDate.length() <= 1 ? "0" + tempDate : tempDate) + "日";

                                // The gap is measured from the departure in currentDate. Zero or
                                // less means the return is on or before the departure, so it is
                                // refused and count stays at 2 for another try.
                                long interval = DateTimeUtil.getTwoDayInterval(adjustDate, currentDate);
                                if (interval <= 0) {
                                    showMessage("请选择正确的时间");
                                } else {

                                    // Once accepted, the code stores the return date, marks the
                                    // cell 返, updates the day count and closes the selection.
                                    checkout = adjustDate;
                                    re = (RelativeLayout) view;
                                    textView = (TextView) re.findViewById(R.id.tv_shape);// 设置选中效果
                                    textView.setText("返");
                                    textView.setVisibility(View.VISIBLE);
                                    tv_checkout_date.setText(checkout.substring(5));
                                    tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));

                                    tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin)
                                            + "天");
                                    markedViews.add(re);
                                    count = 3;

                                }
                            }
                        }
                    } else {
                        // Single mode takes one pick; after it, taps are ignored until clear
                        // resets count.
                        if (count != 3) {
                            // This uses the same boundary test as the two-date return pick:
                            // disabled cells before nextMonth are refused, and those from
                            // nextMonth on are dated in the following month.
                            if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && position < Integer.parseInt(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                showMessage("请选择正确的时间");
                            } else {

                                RelativeLayout re;
                                TextView textView;
                                String tempYear;
                                String tempMonth;
                                if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && position >= Integer.parseInt(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                    if (currentMonth != 12) {
                                        tempYear = currentYear + "";
                                        tempMonth = currentMonth + 1 + "";
                                    } else {
                                        tempYear = currentYear + 1 + "";
                                        tempMonth = "1";
                                    }
                                } else {
                                    tempYear = currentYear + "";
                                    tempMonth = currentMonth + "";
                                }
                                String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                                String adjustDate = tempYear + "年" + (tempMonth.length() <= 1 ? "0" + tempMonth : tempMonth) + "月" + (tempDate.length() <= 1 ? "0" + tempDate : tempDate) + "日";

                                // Single mode measures against today instead of a departure date,
                                // and a day before today is refused.
                                String today = DateTimeUtil.anyDateToStr(DateTimeUtil.gainCurrentDate(),"yyyy年MM月dd日");
                                // A gap of 0, which is today itself, is accepted.
                                long interval = DateTimeUtil.getTwoDayInterval(adjustDate, today);
                                if (interval < 0) {
                                    showMessage("请选择正确的时间");
                                } else {

                                    // The single pick is stored in checkout and marked 出, and the
                                    // confirm handler sends it as checkin.
                                    checkout = adjustDate;
                                    re = (RelativeLayout) view;
                                    textView = (TextView) re.findViewById(R.id.tv_shape);// 设置选中效果
                                    textView.setText("出");
                                    textView.setVisibility(View.VISIBLE);
                                    tv_one_path_date.setText(checkout.substring(5));
                                    tv_one_path_week.setText(DateTimeUtil.CHGetWeek(checkout));

                                    markedViews.add(re);
                                    count = 3;

                                }
                            }
                        }
                    }

                }
            });
            //绑定适配器
            gv.setAdapter(dateAdapter);
            // The index in viewList equals the dateMap key i, which the click handlers rely on
            // through getCurrentItem.
            viewList.add(vpView);

            // Moves on to the next page's month, rolling from December to January of the next
            // year.
            if (selectMonth == 12) {
                selectYear++;
                selectMonth = 1;
            } else {
                selectMonth++;
            }
        }


        //绑定适配器
        AdViewPagerAdapter vpAdapter = new AdViewPagerAdapter(viewList);
        vp_calendar.setAdapter(vpAdapter);
        // A limit equal to the page count keeps all ten pages alive off screen, so the pager never
        // destroys them.
        vp_calendar.setOffscreenPageLimit(viewList.size());

        vp_calendar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last page index seen by onPageScrolled. It starts at 0, the page shown first.
            private int currentPosition = 0;

            // Hides the left arrow on the first page and the right arrow on the last. Moving to a
            // middle page shows both again.
            @Override
            public void onPageSelected(int arg0) {
                //arg0表示当前页面的position
                if (arg0 == 0) {
                    img_left.setVisibility(View.GONE);
                } else if (arg0 == viewList.size() - 1) {
                    img_right.setVisibility(View.GONE);
                } else {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.VISIBLE);
                }

            }

            // currentPosition holds the last page seen. Each change of one page shifts the header
            // month one step, rolling across year ends, and currentMonth/currentYear then feed the
            // dates built from clicks.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


                //arg0当前页面的position
                //arg1偏移像素的百分比
                //arg2偏移像素
                if (arg0 > currentPosition) {//向左滑动
                    currentPosition = arg0;
                    if (currentMonth != 12) {
                        currentMonth++;
                    } else {
                        currentYear++;
                        currentMonth = 1;
                    }
                } else if (arg0 < currentPosition) {//向右滑动
                    // ViewPager reports the leftmost visible page here, so a backward drag reaches
                    // this branch as soon as the previous page shows, while a forward drag only
                    // reaches the first branch once the next page fully settles.
                    if (currentMonth != 1) {
                        currentMonth--;
                    } else {
                        currentYear--;
                        currentMonth = 12;
                    }
                    currentPosition = arg0;
                }

                // The header is redrawn on every scroll callback, even when the month did not
                // change.
                tv_currentdate.setText(currentYear + "年" + currentMonth + "月");

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * 取得有两个属性的bean,lastMonth表示上个月的最后一个日期的位置，nextMonth表示下个月的第一个日期的位置
     *
     * @param year
     * @param month
     * @param selectDate 大于0时，此日期之前的日期不可选
     * @return
     */

    private CalendarBean getDateList(int year, int month, int selectDate) {
        // Builds one 6x7 grid: filler days from the previous month, the month's own days, then
        // filler days from the next month to fill 42 cells. Fillers get check false, and when
        // selectDate is above 0 the days before it are false too. lastMonth is the index of the
        // last leading filler and is set only when one exists. nextMonth is the index of the first
        // trailing filler.
        CalendarBean bean = new CalendarBean();
        ArrayList<calendarDate> bmonthDateArray = new ArrayList<calendarDate>();
        //得到1号所在的星期
        int firstWeekday = getWeek(year, month, 1);

        /**
         * 得到上个月的最后一天
         */
        if (firstWeekday != 0) {
            int lastMonthLastDay;
            if (month == 1) {//说明当前月份选择的是1月份，上个月的最后一天应该是当前年的上一年的12月份的最后一天
                lastMonthLastDay = DateTimeUtil.getMonthLastDay(year - 1, 12);
            } else {
                lastMonthLastDay = DateTimeUtil.getMonthLastDay(year, month - 1);
            }
            // 根据lastDay向数据中添加一个数字集合，用于GridAdapter，其中存的是date类型
            for (int i = firstWeekday; i > 0; i--) {
                // For example, firstWeekday 3 after a 30-day month gives 28, 29 and 30, and
                // lastMonth becomes "2".
                bmonthDateArray.add(new calendarDate(lastMonthLastDay - i + 1, false));
            }
            bean.lastMonth = (bmonthDateArray.size() - 1) + "";
        }

        // The month's day count is used as the loop bound.
        int monthDay = DateTimeUtil.getMonthLastDay(year, month);
        for (int i = 1; i <= monthDay; i++) {
            // On the first page selectDate is today, so with today the 10th, days 1 to 9 are
            // disabled and days 10 onward are enabled.
            if (selectDate > 0) {
                if (i < selectDate) {
                    bmonthDateArray.add(new calendarDate(i, false));
                } else {
                    bmonthDateArray.add(new calendarDate(i, true));
                }
            } else {//此时为其他月，这些日期的都是可选择的
                bmonthDateArray.add(new calendarDate(i, true));
            }
        }
        //下个月的第一天是这个月所有日期和上个月所有日期的总和
        bean.nextMonth = (bmonthDateArray.size()) + "";

        // Continuing the example with a 31-day month: 3 fillers plus 31 days gives nextMonth "34",
        // and 42 - 3 - 31 = 8 trailing cells numbered 1 to 8. Because firstWeekday is at most 6
        // and a month has at most 31 days, at least 5 trailing cells are added.
        int lastDays = 42 - firstWeekday - monthDay;// 下个月补齐的天数，为了排版为6行
        for (int i = 1; i <= lastDays; i++) {
            bmonthDateArray.add(new calendarDate(i, false));
        }
        // The list always holds 42 entries, matching the six-row grid.
        bean.dateList = bmonthDateArray;


        return bean;
    }


    /**
     * 取得date是星期几
     *
     * @param y
     * @param m
     * @param d
     * @return 星期天=0，星期一=1，...
     */
    private int getWeek(int y, int m, int d) {
        int week = 0;

        // The parse accepts single-digit fields, so month 3 and day 7 give a string ending in
        // -3-7, which this pattern still reads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        String dateString = y + "-" + m + "-" + d;

        try {
            cal.setTime(format.parse(dateString));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives Sunday
            // 0 through Saturday 6. That result is also the number of leading filler cells in a
            // grid.
            week = cal.get(Calendar.DAY_OF_WEEK) - 1;


            return week;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure falls back to 0, meaning Sunday, so that grid would get no leading
        // fillers.
        return 0;
    }
}
