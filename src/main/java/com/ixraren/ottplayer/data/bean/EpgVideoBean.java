package com.ixraren.ottplayer.data.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The EPG detail of a program (detail.api as json): the video "v" with its episodes in
 * video_list. Element attributes come as "_attributes"; a video_list with one episode has
 * playlink2 as one object, a collection has it as a list.
 */
public class EpgVideoBean {
    private VBean v;

    public VBean getV() {
        return v;
    }

    public void setV(VBean v) {
        this.v = v;
    }

    public static class VBean {
        private String vid;
        private String title;
        private String subtitle;
        private String type;
        private String vt;
        private String catalog;
        private String flag;
        private String ftAll;
        private String durationSecond;
        private String total_state;
        private String video_list_count;
        private VideoListBean video_list;

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getType() {
            return type;
        }

        public String getVt() {
            return vt;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getFlag() {
            return flag;
        }

        public String getFtAll() {
            return ftAll;
        }

        public String getDurationSecond() {
            return durationSecond;
        }

        public String getTotal_state() {
            return total_state;
        }

        public String getVideo_list_count() {
            return video_list_count;
        }

        public VideoListBean getVideo_list() {
            return video_list;
        }

        public static class VideoListBean {
            private JsonElement playlink2;
            private transient List<Playlink2Bean> listPlaylink2;

            /** Whether the program is a collection: its episodes come as a list. */
            public boolean playlink2islist() {
                return playlink2 != null && playlink2.isJsonArray();
            }

            /** The episodes in order; one for a single video, none without video_list entries. */
            public synchronized List<Playlink2Bean> getListPlaylink2() {
                if (listPlaylink2 == null) {
                    if (playlink2 == null || playlink2.isJsonNull()) {
                        listPlaylink2 = Collections.emptyList();
                    } else if (playlink2.isJsonArray()) {
                        listPlaylink2 = new Gson().fromJson(playlink2, new TypeToken<List<Playlink2Bean>>() {
                        }.getType());
                    } else {
                        listPlaylink2 = new ArrayList<Playlink2Bean>();
                        listPlaylink2.add(new Gson().fromJson(playlink2, Playlink2Bean.class));
                    }
                }
                return listPlaylink2;
            }

            /** The episode after the one with id vid; null after the last one or for an unknown vid. */
            public Playlink2Bean getNextVideo(String vid) {
                List<Playlink2Bean> list = getListPlaylink2();
                for (int i = 0; i < list.size() - 1; i++) {
                    if (list.get(i).get_attributes().getId().equals(vid)) {
                        return list.get(i + 1);
                    }
                }
                return null;
            }

            public static class Playlink2Bean {
                private AttributesBean _attributes;

                public AttributesBean get_attributes() {
                    return _attributes;
                }

                public static class AttributesBean {
                    private String id;
                    private String title;
                    private String date;
                    private String createTime;

                    public String getId() {
                        return id;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getDate() {
                        return date;
                    }

                    public String getCreateTime() {
                        return createTime;
                    }
                }
            }
        }
    }
}
