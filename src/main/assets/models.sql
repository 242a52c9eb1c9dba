-- The model database (DataBaseHelper.CreateDataBase runs these statements on first start).
-- Path templates have no leading slash: the app builds URL + ":" + PORT + "/" + path.
-- {username} and {password} are filled in by the app; {GeovisionKey}, {NuvicoKey} and
-- {PanasonicKey1} are filled in by GetIdKeyUtil after a login to the camera.

CREATE TABLE brand (
    ID INTEGER PRIMARY KEY,
    Name TEXT NOT NULL DEFAULT ''
);

CREATE TABLE model (
    ID INTEGER PRIMARY KEY,
    BrandID INTEGER NOT NULL DEFAULT 0,
    Name TEXT NOT NULL DEFAULT '',
    Type INTEGER DEFAULT 0,            -- 0 = MJPEG/JPEG, 10 = DVR, 11 = Dropcam
    MJPEG TEXT DEFAULT '',
    JPEG TEXT DEFAULT '',
    AudioID INTEGER DEFAULT 0,         -- audio.ID, 0 = no audio
    UP TEXT DEFAULT '', DOWN TEXT DEFAULT '', LEFT TEXT DEFAULT '', RIGHT TEXT DEFAULT '',
    STOP TEXT DEFAULT '',
    ZOOMIN TEXT DEFAULT '', ZOOMOUT TEXT DEFAULT '', ZOOMSTOP TEXT DEFAULT '',
    HOME TEXT DEFAULT '',
    PRESET1 TEXT DEFAULT '', PRESET2 TEXT DEFAULT '', PRESET3 TEXT DEFAULT '', PRESET4 TEXT DEFAULT '',
    PRESET5 TEXT DEFAULT '', PRESET6 TEXT DEFAULT '', PRESET7 TEXT DEFAULT '', PRESET8 TEXT DEFAULT '',
    SETPRESET1 TEXT DEFAULT '', SETPRESET2 TEXT DEFAULT '', SETPRESET3 TEXT DEFAULT '', SETPRESET4 TEXT DEFAULT '',
    SETPRESET5 TEXT DEFAULT '', SETPRESET6 TEXT DEFAULT '', SETPRESET7 TEXT DEFAULT '', SETPRESET8 TEXT DEFAULT '',
    ADDPRESET TEXT DEFAULT '',
    FOCUSAUTO TEXT DEFAULT '', FOCUSPLUS TEXT DEFAULT '', FOCUSMINUS TEXT DEFAULT '',
    BRIGHTPLUS TEXT DEFAULT '', BRIGHTMINUS TEXT DEFAULT '',
    LIGHTON TEXT DEFAULT '', LIGHTOFF TEXT DEFAULT '',
    SCANHO TEXT DEFAULT '', SCANVE TEXT DEFAULT '',
    CUSTOM_1NAME TEXT DEFAULT '', CUSTOM_1 TEXT DEFAULT '',
    CUSTOM_2NAME TEXT DEFAULT '', CUSTOM_2 TEXT DEFAULT '',
    CUSTOM_3NAME TEXT DEFAULT '', CUSTOM_3 TEXT DEFAULT '',
    CUSTOM_4NAME TEXT DEFAULT '', CUSTOM_4 TEXT DEFAULT ''
);

CREATE INDEX model_brand ON model (BrandID);

CREATE TABLE audio (
    ID INTEGER PRIMARY KEY,
    URL TEXT DEFAULT '',               -- path after URL:PORT/ (multipart HTTP), '' for TCP audio
    Codec INTEGER DEFAULT 0,           -- FFmpeg codec id
    SampleRate INTEGER DEFAULT 8000,
    Bits INTEGER DEFAULT 8,            -- bits per coded sample
    Channels INTEGER DEFAULT 1,
    Kind INTEGER DEFAULT 2,            -- 1 = Foscam TCP audio, 2 = multipart HTTP audio
    TalkDevice INTEGER DEFAULT 0,      -- 0 = no talk, 1 = Foscam TCP talk
    Settings TEXT DEFAULT ''
);

-- ---------------------------------------------------------------- audio
-- 1: multipart HTTP audio, G.711 mu-law (AV_CODEC_ID_PCM_MULAW = 65542), 8 kHz, 8 bits, mono.
--    Credentials go as HTTP Basic auth: MultiPartClient does not fill in placeholders.
INSERT INTO audio (ID, URL, Codec, SampleRate, Bits, Channels, Kind, TalkDevice, Settings)
VALUES (1, 'audio.cgi', 65542, 8000, 8, 1, 2, 0, '');
-- 3: Foscam TCP audio and talk (IMA ADPCM, AV_CODEC_ID_ADPCM_IMA_WAV = 69633), on the camera's port.
INSERT INTO audio (ID, URL, Codec, SampleRate, Bits, Channels, Kind, TalkDevice, Settings)
VALUES (3, '', 69633, 8000, 4, 1, 1, 1, '');

-- ---------------------------------------------------------------- brands
INSERT INTO brand (ID, Name) VALUES (1, 'Generic');
INSERT INTO brand (ID, Name) VALUES (5, 'Dropcam');
INSERT INTO brand (ID, Name) VALUES (33, 'Panasonic');
INSERT INTO brand (ID, Name) VALUES (36, 'GeoVision');
INSERT INTO brand (ID, Name) VALUES (40, '7Links');
INSERT INTO brand (ID, Name) VALUES (46, 'EasyN');
INSERT INTO brand (ID, Name) VALUES (54, 'Abus');
INSERT INTO brand (ID, Name) VALUES (66, 'Nuvico');
INSERT INTO brand (ID, Name) VALUES (81, 'D-Link');
INSERT INTO brand (ID, Name) VALUES (92, 'Foscam');
INSERT INTO brand (ID, Name) VALUES (94, 'Redirect Cam');
INSERT INTO brand (ID, Name) VALUES (120, 'Toshiba');
INSERT INTO brand (ID, Name) VALUES (130, 'Trendnet');
INSERT INTO brand (ID, Name) VALUES (140, 'Vivotek');
INSERT INTO brand (ID, Name) VALUES (150, 'DVR');
INSERT INTO brand (ID, Name) VALUES (354, 'Foscam Clone');

-- ---------------------------------------------------------------- models
-- Foscam MJPEG (FoscamMjpegControl, Foscam TCP audio and talk)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP, HOME,
    PRESET1, PRESET2, PRESET3, PRESET4, PRESET5, PRESET6, PRESET7, PRESET8,
    SETPRESET1, SETPRESET2, SETPRESET3, SETPRESET4, SETPRESET5, SETPRESET6, SETPRESET7, SETPRESET8,
    LIGHTON, LIGHTOFF, SCANHO, SCANVE)
VALUES (1, 92, 'FI8918W', 0,
    'videostream.cgi?user={username}&pwd={password}',
    'snapshot.cgi?user={username}&pwd={password}', 3,
    'decoder_control.cgi?command=0&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=2&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=4&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=6&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=25&user={username}&pwd={password}',
    'decoder_control.cgi?command=31&user={username}&pwd={password}',
    'decoder_control.cgi?command=33&user={username}&pwd={password}',
    'decoder_control.cgi?command=35&user={username}&pwd={password}',
    'decoder_control.cgi?command=37&user={username}&pwd={password}',
    'decoder_control.cgi?command=39&user={username}&pwd={password}',
    'decoder_control.cgi?command=41&user={username}&pwd={password}',
    'decoder_control.cgi?command=43&user={username}&pwd={password}',
    'decoder_control.cgi?command=45&user={username}&pwd={password}',
    'decoder_control.cgi?command=30&user={username}&pwd={password}',
    'decoder_control.cgi?command=32&user={username}&pwd={password}',
    'decoder_control.cgi?command=34&user={username}&pwd={password}',
    'decoder_control.cgi?command=36&user={username}&pwd={password}',
    'decoder_control.cgi?command=38&user={username}&pwd={password}',
    'decoder_control.cgi?command=40&user={username}&pwd={password}',
    'decoder_control.cgi?command=42&user={username}&pwd={password}',
    'decoder_control.cgi?command=44&user={username}&pwd={password}',
    'decoder_control.cgi?command=94&user={username}&pwd={password}',
    'decoder_control.cgi?command=95&user={username}&pwd={password}',
    'decoder_control.cgi?command=28&user={username}&pwd={password}',
    'decoder_control.cgi?command=26&user={username}&pwd={password}');

-- Foscam HD (FI98xx: Foscam HD SDK view and FoscamH264HDControl; no audio id, the SDK carries audio)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP, ZOOMIN, ZOOMOUT, ZOOMSTOP, HOME)
VALUES (2, 92, 'FI9821W', 0,
    'cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr={username}&pwd={password}', 0,
    'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=zoomIn&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=zoomOut&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=zoomStop&usr={username}&pwd={password}',
    'cgi-bin/CGIProxy.fcgi?cmd=ptzReset&usr={username}&pwd={password}');

-- 7Links PX-3688-675 (_7LinkPX_3688_675Control: Foscam commands, each move followed by its stop)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP, ZOOMIN, ZOOMOUT, ZOOMSTOP, HOME,
    PRESET1, PRESET2, SETPRESET1, SETPRESET2)
VALUES (3, 40, 'PX-3688-675', 0,
    'videostream.cgi?user={username}&pwd={password}&resolution=32',
    'snapshot.cgi?user={username}&pwd={password}&resolution=32', 0,
    'decoder_control.cgi?command=0&user={username}&pwd={password}',
    'decoder_control.cgi?command=2&user={username}&pwd={password}',
    'decoder_control.cgi?command=4&user={username}&pwd={password}',
    'decoder_control.cgi?command=6&user={username}&pwd={password}',
    'decoder_control.cgi?command=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=16&user={username}&pwd={password}',
    'decoder_control.cgi?command=18&user={username}&pwd={password}',
    'decoder_control.cgi?command=17&user={username}&pwd={password}',
    'decoder_control.cgi?command=25&user={username}&pwd={password}',
    'decoder_control.cgi?command=31&user={username}&pwd={password}',
    'decoder_control.cgi?command=33&user={username}&pwd={password}',
    'decoder_control.cgi?command=30&user={username}&pwd={password}',
    'decoder_control.cgi?command=32&user={username}&pwd={password}');

-- D-Link DCS-5300 (DLink_DCS5300_Control: presets come from the camera's main.html)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, HOME, ZOOMIN, ZOOMOUT, CUSTOM_1NAME, CUSTOM_1)
VALUES (4, 81, 'DCS-5300', 0,
    'video/mjpg.cgi', 'cgi-bin/video.jpg', 0,
    'cgi-bin/camctrl.cgi?move=up', 'cgi-bin/camctrl.cgi?move=down',
    'cgi-bin/camctrl.cgi?move=left', 'cgi-bin/camctrl.cgi?move=right',
    'cgi-bin/camctrl.cgi?move=home',
    'cgi-bin/camctrl.cgi?zoom=tele', 'cgi-bin/camctrl.cgi?zoom=wide',
    'Auto patrol', 'cgi-bin/camctrl.cgi?auto=patrol');

-- D-Link DCS-2130 (DLinkControl, multipart HTTP audio)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (5, 81, 'DCS-2130', 0, 'video1.mjpg', 'image/jpeg.cgi', 1);

-- Vivotek PZ-7122 (Like_camctrl_c0_preset_i)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, HOME, ZOOMIN, ZOOMOUT, FOCUSAUTO, FOCUSPLUS, FOCUSMINUS,
    PRESET1, PRESET2, PRESET3, PRESET4, PRESET5, PRESET6, PRESET7, PRESET8, ADDPRESET)
VALUES (6, 140, 'PZ-7122', 0,
    'video.mjpg', 'cgi-bin/viewer/video.jpg', 0,
    'cgi-bin/camctrl/camctrl.cgi?channel=0&move=up',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&move=down',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&move=left',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&move=right',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&move=home',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&zoom=tele',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&zoom=wide',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&focus=auto',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&focus=far',
    'cgi-bin/camctrl/camctrl.cgi?channel=0&focus=near',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=0',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=1',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=2',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=3',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=4',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=5',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=6',
    'cgi-bin/camctrl/recall.cgi?channel=0&index=7',
    'cgi-bin/operator/preset.cgi?channel=0&addpos=');

-- Trendnet TV-IP100 (TrendnetLikeTV_IP100)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, HOME)
VALUES (7, 130, 'TV-IP100', 0,
    'video.cgi', 'image.jpg', 0,
    'PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=1',
    'PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=7',
    'PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=3',
    'PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=5',
    'PANTILTCONTROL.CGI?PanSingleMoveDegree=5&TiltSingleMoveDegree=5&PanTiltSingleMove=4');

-- Generic PTZ camera with every command and two extra ("more") commands (CameraControl)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP, ZOOMIN, ZOOMOUT, ZOOMSTOP, HOME,
    PRESET1, PRESET2, PRESET3, PRESET4, PRESET5, PRESET6, PRESET7, PRESET8,
    SETPRESET1, SETPRESET2, SETPRESET3, SETPRESET4, SETPRESET5, SETPRESET6, SETPRESET7, SETPRESET8,
    ADDPRESET, FOCUSAUTO, FOCUSPLUS, FOCUSMINUS, BRIGHTPLUS, BRIGHTMINUS, LIGHTON, LIGHTOFF,
    SCANHO, SCANVE, CUSTOM_1NAME, CUSTOM_1, CUSTOM_2NAME, CUSTOM_2)
VALUES (8, 1, 'Generic PTZ', 0,
    'cgi-bin/stream.mjpg', 'cgi-bin/snapshot.jpg', 0,
    'cgi-bin/ptz.cgi?move=up', 'cgi-bin/ptz.cgi?move=down',
    'cgi-bin/ptz.cgi?move=left', 'cgi-bin/ptz.cgi?move=right', 'cgi-bin/ptz.cgi?move=stop',
    'cgi-bin/ptz.cgi?zoom=in', 'cgi-bin/ptz.cgi?zoom=out', 'cgi-bin/ptz.cgi?zoom=stop',
    'cgi-bin/ptz.cgi?move=home',
    'cgi-bin/ptz.cgi?goto=1', 'cgi-bin/ptz.cgi?goto=2', 'cgi-bin/ptz.cgi?goto=3', 'cgi-bin/ptz.cgi?goto=4',
    'cgi-bin/ptz.cgi?goto=5', 'cgi-bin/ptz.cgi?goto=6', 'cgi-bin/ptz.cgi?goto=7', 'cgi-bin/ptz.cgi?goto=8',
    'cgi-bin/ptz.cgi?set=1', 'cgi-bin/ptz.cgi?set=2', 'cgi-bin/ptz.cgi?set=3', 'cgi-bin/ptz.cgi?set=4',
    'cgi-bin/ptz.cgi?set=5', 'cgi-bin/ptz.cgi?set=6', 'cgi-bin/ptz.cgi?set=7', 'cgi-bin/ptz.cgi?set=8',
    'cgi-bin/ptz.cgi?addpreset=',
    'cgi-bin/ptz.cgi?focus=auto', 'cgi-bin/ptz.cgi?focus=far', 'cgi-bin/ptz.cgi?focus=near',
    'cgi-bin/image.cgi?brightness=up', 'cgi-bin/image.cgi?brightness=down',
    'cgi-bin/io.cgi?light=on', 'cgi-bin/io.cgi?light=off',
    'cgi-bin/ptz.cgi?scan=horizontal', 'cgi-bin/ptz.cgi?scan=vertical',
    'IR On', 'cgi-bin/io.cgi?ir=on', 'IR Off', 'cgi-bin/io.cgi?ir=off');

-- JPEG-only camera (snapshots polled)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (9, 1, 'Generic JPEG', 0, '', 'cgi-bin/still.jpg', 0);

-- Toshiba IK-WP41A
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (10, 120, 'IK-WP41A', 0, 'img/video.mjpeg', 'img/snapshot.cgi', 0);

-- Abus
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (11, 54, 'TVIP62000', 0, 'cgi-bin/faststream.jpg?stream=full', 'jpg/snap.jpg', 0);

-- Key logins (GetIdKeyUtil fills the key after logging in to the camera)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (12, 36, 'GV-BX1300', 0,
    'VideoStream.cgi?IDKey={GeovisionKey}', 'PictureCatch.cgi?IDKey={GeovisionKey}', 0);
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (13, 66, 'EV-2100', 0,
    'cgi-bin/mjpeg.cgi?session={NuvicoKey}', 'cgi-bin/jpeg.cgi?session={NuvicoKey}', 0);
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, HOME)
VALUES (14, 33, 'BL-C111', 0,
    'nphMotionJpeg?Resolution=640x480&Quality=Standard&UID={PanasonicKey1}',
    'SnapshotJPEG?Resolution=640x480&UID={PanasonicKey1}', 0,
    'nphControlCamera?Direction=TiltUp', 'nphControlCamera?Direction=TiltDown',
    'nphControlCamera?Direction=PanLeft', 'nphControlCamera?Direction=PanRight',
    'nphControlCamera?Direction=HomePosition');

-- EasyN (brand 46: an easyn.hk address is resolved through its redirect first)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP)
VALUES (15, 46, 'F-M166', 0,
    'videostream.cgi?user={username}&pwd={password}&resolution=8',
    'snapshot.cgi?user={username}&pwd={password}&resolution=8', 0,
    'decoder_control.cgi?command=0&user={username}&pwd={password}',
    'decoder_control.cgi?command=2&user={username}&pwd={password}',
    'decoder_control.cgi?command=4&user={username}&pwd={password}',
    'decoder_control.cgi?command=6&user={username}&pwd={password}',
    'decoder_control.cgi?command=1&user={username}&pwd={password}');

-- Brand 94 (a ".com" address is resolved through its redirect first)
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (16, 94, 'RC-100', 0, 'stream/video.mjpeg', 'stream/snapshot.jpeg', 0);

-- Brand 354: AJ-C0WA-C116 gets the base CameraControl, other models FoscamMjpegControl
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID)
VALUES (17, 354, 'AJ-C0WA-C116', 0,
    'mjpeg.cgi?user={username}&pwd={password}', 'snapshot.jpg?user={username}&pwd={password}', 0);
INSERT INTO model (ID, BrandID, Name, Type, MJPEG, JPEG, AudioID,
    UP, DOWN, LEFT, RIGHT, STOP, HOME)
VALUES (18, 354, 'OEM-8918', 0,
    'videostream.cgi?user={username}&pwd={password}&resolution=16',
    'snapshot.cgi?user={username}&pwd={password}&resolution=16', 0,
    'decoder_control.cgi?command=0&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=2&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=4&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=6&onestep=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=1&user={username}&pwd={password}',
    'decoder_control.cgi?command=25&user={username}&pwd={password}');

-- Dropcam cloud camera (Type 11: URL holds the camera uuid)
INSERT INTO model (ID, BrandID, Name, Type) VALUES (19, 5, 'Dropcam HD', 11);

-- DVR speaking OWSP over TCP (Type 10)
INSERT INTO model (ID, BrandID, Name, Type) VALUES (20, 150, 'H.264 DVR', 10);
