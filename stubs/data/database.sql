-- Sample content of the race guide database (served as database.sqlite by stubs/server.py).
-- All columns are TEXT, as in the original export. One stage is dated "today" (SQLite's
-- date('now','localtime') at build time) so that the live GPS map has a race to follow.

CREATE TABLE partners (
    feed_id TEXT, id TEXT, name_1 TEXT, thumbnail_url TEXT, description TEXT,
    mapgate_label TEXT, lat TEXT, lng TEXT, partner_type TEXT
);
INSERT INTO partners VALUES ('5001', '1', 'Banque Cantonale Exemple', 'http://gbo.appmaker.example/media/partners/p1/thumb.png', 'Partenaire principal du Tour.', 'Partenaire principal', '46.8065', '7.1620', '10');
INSERT INTO partners VALUES ('5002', '2', 'Fromagerie de la Gruyere', 'http://gbo.appmaker.example/media/partners/p2/thumb.png', 'Le fromage officiel de la course.', 'Partenaire principal', '46.5840', '7.0830', '10');
INSERT INTO partners VALUES ('5003', '3', 'Assurances Lemaniques', 'http://gbo.appmaker.example/media/partners/p3/thumb.png', 'Maillot jaune de la course.', 'Partenaire principal', '46.5197', '6.6323', '10');
INSERT INTO partners VALUES ('5004', '4', 'Garage du Moleson', 'http://gbo.appmaker.example/media/partners/p4/thumb.png', 'Vehicules officiels.', 'Partenaire officiel', '46.6190', '7.0570', '20');
INSERT INTO partners VALUES ('5005', '5', 'Eaux minerales Romandes', 'http://gbo.appmaker.example/media/partners/p5/thumb.png', 'Ravitaillement des coureurs.', 'Partenaire officiel', '46.7785', '6.6410', '20');
INSERT INTO partners VALUES ('5006', '6', 'Radio Sarine', 'http://gbo.appmaker.example/media/partners/p6/thumb.png', 'Radio officielle de la course.', 'Partenaire officiel', '46.8000', '7.1500', '20');
INSERT INTO partners VALUES ('5007', '7', 'Boulangerie du Bourg', 'http://gbo.appmaker.example/media/partners/p7/thumb.png', 'Fournisseur du village depart.', 'Fournisseur', '46.6130', '7.0590', '30');
INSERT INTO partners VALUES ('5008', '8', 'Cycles Payerne', 'http://gbo.appmaker.example/media/partners/p8/thumb.png', 'Assistance mecanique neutre.', 'Fournisseur', '46.8220', '6.9380', '30');
INSERT INTO partners VALUES ('5009', '9', 'Imprimerie Glanoise', 'http://gbo.appmaker.example/media/partners/p9/thumb.png', 'Programmes et affiches.', 'Fournisseur', '46.6780', '6.9190', '30');

CREATE TABLE activite (
    feed_id TEXT, name_1 TEXT, teaser TEXT, video_link_1 TEXT, video_link_2 TEXT,
    video_link_3 TEXT, pdf TEXT, internet TEXT, tel TEXT, fax TEXT
);
INSERT INTO activite VALUES ('7001', 'Fribourg - Bulle', 'Etape 1 - 28 avril', 'etape1',
    'http://www.youtube.com/embed/sample-etape1',
    'http://gbo.appmaker.example/media/tdr/horaire-etape1.pdf',
    'http://gbo.appmaker.example/media/tdr/profil-etape1.pdf',
    '2015-04-28', '101', 'Etape 1 Fribourg - Bulle');
INSERT INTO activite VALUES ('7002', 'Bulle - Romont', 'Etape 2 - 29 avril', 'etape2',
    'http://www.youtube.com/embed/sample-etape2',
    'http://gbo.appmaker.example/media/tdr/horaire-etape2.pdf',
    'http://gbo.appmaker.example/media/tdr/profil-etape2.pdf',
    '2015-04-29', '102', 'Etape 2 Bulle - Romont');
INSERT INTO activite VALUES ('7003', 'Romont - Fribourg',
    'Etape 3 - ' || strftime('%d/%m', 'now', 'localtime'), 'etape3',
    'http://www.youtube.com/embed/sample-etape3',
    'http://gbo.appmaker.example/media/tdr/horaire-etape3.pdf',
    'http://gbo.appmaker.example/media/tdr/profil-etape3.pdf',
    date('now', 'localtime'), '103', 'Etape 3 Romont - Fribourg');

CREATE TABLE transport (
    feed_id TEXT, id TEXT, name_1 TEXT, internet TEXT
);
INSERT INTO transport VALUES ('8011', '11', 'Edition 2012', 'http://gbo.appmaker.example/media/archives/tdr-2012.pdf');
INSERT INTO transport VALUES ('8012', '12', 'Edition 2013', 'http://gbo.appmaker.example/media/archives/tdr-2013.pdf');
INSERT INTO transport VALUES ('8013', '13', 'Edition 2014', 'http://gbo.appmaker.example/media/archives/tdr-2014.pdf');

CREATE TABLE service (
    feed_id TEXT, name_1 TEXT, city TEXT, description TEXT, thumbnail_url TEXT
);
INSERT INTO service VALUES ('494371', 'Ville depart etape 1', 'Fribourg', 'Cite medievale sur la Sarine, depart de la premiere etape.', 'http://gbo.appmaker.example/media/cities/494371/1.png');
INSERT INTO service VALUES ('494372', 'Ville etape 2', 'Bulle', 'Capitale de la Gruyere, arrivee de la premiere etape.', 'http://gbo.appmaker.example/media/cities/494372/1.png');
INSERT INTO service VALUES ('494373', 'Ville etape 3', 'Romont', 'Bourg fortifie sur sa colline, depart de la troisieme etape.', 'http://gbo.appmaker.example/media/cities/494373/1.png');

CREATE TABLE restauration (
    feed_id TEXT, name_1 TEXT, thumbnail_url TEXT, internet TEXT, description_nohtml TEXT
);
INSERT INTO restauration VALUES ('494364', 'Le Tour populaire', 'http://gbo.appmaker.example/media/popular/494364/1.png', 'http://gbo.appmaker.example/tdr/populaire', 'Une boucle ouverte a tous sur une partie du parcours, la veille de la course.');
INSERT INTO restauration VALUES ('494365', 'La Classique', 'http://gbo.appmaker.example/media/popular/494365/1.png', 'http://gbo.appmaker.example/tdr/classic', 'Cyclosportive de 120 km a travers la Broye et la Glane.');
INSERT INTO restauration VALUES ('494366', 'Gruyere Cycling Tour', 'http://gbo.appmaker.example/media/popular/494366/1.png', 'http://gbo.appmaker.example/tdr/gruyere', 'Trois parcours au pied du Moleson, de 60 a 160 km.');

CREATE TABLE media (
    id TEXT, url TEXT
);
INSERT INTO media VALUES ('494371', 'http://gbo.appmaker.example/media/cities/494371/1.png');
INSERT INTO media VALUES ('494371', 'http://gbo.appmaker.example/media/cities/494371/2.png');
INSERT INTO media VALUES ('494371', 'http://gbo.appmaker.example/media/cities/494371/200x200.png');
INSERT INTO media VALUES ('494371', 'http://gbo.appmaker.example/media/cities/494371/2.png');
INSERT INTO media VALUES ('494372', 'http://gbo.appmaker.example/media/cities/494372/1.png');
INSERT INTO media VALUES ('494372', 'http://gbo.appmaker.example/media/cities/494372/2.png');
INSERT INTO media VALUES ('494373', 'http://gbo.appmaker.example/media/cities/494373/1.png');
INSERT INTO media VALUES ('494373', 'http://gbo.appmaker.example/media/cities/494373/2.png');
INSERT INTO media VALUES ('494364', 'http://gbo.appmaker.example/media/popular/494364/1.png');
INSERT INTO media VALUES ('494364', 'http://gbo.appmaker.example/media/popular/494364/2.png');
INSERT INTO media VALUES ('494365', 'http://gbo.appmaker.example/media/popular/494365/1.png');
INSERT INTO media VALUES ('494365', 'http://gbo.appmaker.example/media/popular/494365/2.png');
INSERT INTO media VALUES ('494366', 'http://gbo.appmaker.example/media/popular/494366/1.png');
INSERT INTO media VALUES ('494366', 'http://gbo.appmaker.example/media/popular/494366/2.png');
